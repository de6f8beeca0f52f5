package com.sydaria.omc.api;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import com.sydaria.omc.model.CollectionEntity;
import com.sydaria.omc.model.CommentEntity;
import com.sydaria.omc.model.CourseEntity;
import com.sydaria.omc.model.ExaminationDetailEntity;
import com.sydaria.omc.model.LikeEntity;
import com.sydaria.omc.model.PDFEntity;
import com.sydaria.omc.model.PageEntity;
import com.sydaria.omc.model.RootEntity;

import java.util.Map;

import rx.Observable;

/**
 * 课程相关
 */

public interface StudyDataApi {

    /**
     * 获取课程详情
     *
     * @param tblstudyDataId 课程ID
     * @param userId         用户ID
     */
    @FormUrlEncoded
    @POST("studydata/studydata_detail.action")
    Observable<CourseEntity> getCourseDetail(@Field("id") String tblstudyDataId,
                                       @Field("userId") String userId);


    /**
     * 获取课程评论
     *
     * @param paramsMap 参数
     */
    @FormUrlEncoded
    @POST("studydata/search_comment.action")
    Observable<PageEntity<CommentEntity>> getComments(@FieldMap Map<String, String> paramsMap);


    /**
     * 创建评论
     *
     * @param paramsMap 参数
     */
    @FormUrlEncoded
    @POST("studydata/create_comment.action")
    Observable<CommentEntity> createComment(@FieldMap Map<String, String> paramsMap);


    /**
     * 创建打卡
     *
     * @param paramsMap 参数
     */
    @FormUrlEncoded
    @POST("studydata/create_marking.action")
    Observable<RootEntity> createMarking(@FieldMap Map<String, String> paramsMap);


    /**
     * 修改评论点赞状态
     *
     * @param id     评论ID
     * @param userId 用户ID
     */
    @FormUrlEncoded
    @POST("personal/update_point_status.action")
    Observable<LikeEntity> updatePointStatus(@Field("id") String id, @Field("userId") String userId);


    /**
     * 修改课件和考试的收藏状态
     *
     * @param id     培训课件or考试的ID
     * @param userId 用户ID
     */
    @FormUrlEncoded
    @POST("personal/update_collect_status.action")
    Observable<CollectionEntity> updateCollectStatus(@Field("id") String id, @Field("userId") String userId);


    /**
     * 获取用户学习过的课件
     */
    @FormUrlEncoded
    @POST("personal/get_user_studydata.action")
    Observable<PDFEntity> getStudyData(@FieldMap Map<String, String> params);

    /**
     * 创建用户学习记录
     */
    @FormUrlEncoded
    @POST("personal/create_user_study.action")
    Observable<RootEntity> createUserStudy(@FieldMap Map<String, String> params);


    /**
     * 考试详情
     *
     * @param id     培训课件or考试的ID
     * @param userId 用户ID
     */
    @FormUrlEncoded
    @POST("personal/user_exam_detail.action")
    Observable<ExaminationDetailEntity> getExaminationDetail(@Field("id") String id, @Field("userId") String userId);
}
