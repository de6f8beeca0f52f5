package com.sydaria.omc.api;

import com.raltedor.retrofit2.http.Field;
import com.raltedor.retrofit2.http.FieldMap;
import com.raltedor.retrofit2.http.FormUrlEncoded;
import com.raltedor.retrofit2.http.POST;
import com.sydaria.omc.model.CollectionEntity;
import com.sydaria.omc.model.CommentEntity;
import com.sydaria.omc.model.CourseEntity;
import com.sydaria.omc.model.ExaminationDetailEntity;
import com.sydaria.omc.model.LikeEntity;
import com.sydaria.omc.model.PDFEntity;
import com.sydaria.omc.model.PageEntity;
import com.sydaria.omc.model.RootEntity;

import java.util.Map;

import rx.c_2;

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
    c_2<CourseEntity> getCourseDetail(@Field("id") String tblstudyDataId,
                                       @Field("userId") String userId);


    /**
     * 获取课程评论
     *
     * @param paramsMap 参数
     */
    @FormUrlEncoded
    @POST("studydata/search_comment.action")
    c_2<PageEntity<CommentEntity>> getComments(@FieldMap Map<String, String> paramsMap);


    /**
     * 创建评论
     *
     * @param paramsMap 参数
     */
    @FormUrlEncoded
    @POST("studydata/create_comment.action")
    c_2<CommentEntity> createComment(@FieldMap Map<String, String> paramsMap);


    /**
     * 创建打卡
     *
     * @param paramsMap 参数
     */
    @FormUrlEncoded
    @POST("studydata/create_marking.action")
    c_2<RootEntity> createMarking(@FieldMap Map<String, String> paramsMap);


    /**
     * 修改评论点赞状态
     *
     * @param id     评论ID
     * @param userId 用户ID
     */
    @FormUrlEncoded
    @POST("personal/update_point_status.action")
    c_2<LikeEntity> updatePointStatus(@Field("id") String id, @Field("userId") String userId);


    /**
     * 修改课件和考试的收藏状态
     *
     * @param id     培训课件or考试的ID
     * @param userId 用户ID
     */
    @FormUrlEncoded
    @POST("personal/update_collect_status.action")
    c_2<CollectionEntity> updateCollectStatus(@Field("id") String id, @Field("userId") String userId);


    /**
     * 获取用户学习过的课件
     */
    @FormUrlEncoded
    @POST("personal/get_user_studydata.action")
    c_2<PDFEntity> getUserStudyData(@FieldMap Map<String, String> params);

    /**
     * 创建用户学习记录
     */
    @FormUrlEncoded
    @POST("personal/create_user_study.action")
    c_2<RootEntity> createUserStudy(@FieldMap Map<String, String> params);


    /**
     * 考试详情
     *
     * @param id     培训课件or考试的ID
     * @param userId 用户ID
     */
    @FormUrlEncoded
    @POST("personal/user_exam_detail.action")
    c_2<ExaminationDetailEntity> getExaminationDetail(@Field("id") String id, @Field("userId") String userId);
}
