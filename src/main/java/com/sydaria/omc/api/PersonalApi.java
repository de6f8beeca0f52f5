/*
 * Declares HTTP endpoints, mostly under the personal/ path, as a Retrofit interface, and each
 * method returns an RxJava 1 Observable of the parsed reply. Every method except downloadFile is a
 * form-encoded POST. Its body comes either from named @Field arguments or from a @FieldMap, where
 * each map entry becomes one form field. The Retrofit instance that builds this interface needs an
 * RxJava call adapter and a converter for the entity types.
 */
package com.sydaria.omc.api;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;
import retrofit2.Response;
import com.sydaria.omc.model.BindEntity;
import com.sydaria.omc.model.ExaminationEntity;
import com.sydaria.omc.model.InfoDetalEntity;
import com.sydaria.omc.model.NoticeEntity;
import com.sydaria.omc.model.PageEntity;
import com.sydaria.omc.model.RecordExamEntity;
import com.sydaria.omc.model.RootEntity;
import com.sydaria.omc.model.SignCourseBriefEntity;
import com.sydaria.omc.model.db.CoursePersonEntity;

import java.util.Map;

import okhttp3.ResponseBody;

import rx.Observable;

/**
 * Paged lists come back as a PageEntity of the row type, while single-record and action calls
 * return their own entity or RootEntity.
 */
public interface PersonalApi {

    /**
     * 个人基本信息
     */

    @FormUrlEncoded
    @POST("personal/user_info.action")
    Observable<InfoDetalEntity> getUserInfo(@Field("userId") String userId);

    //获取课程列表
    @FormUrlEncoded
    @POST("personal/search_personal_studydata.action")
    Observable<PageEntity<CoursePersonEntity>> getPersonalStudyData(@FieldMap Map<String, String> paramsMap);

    //获取我的考试列表
    @FormUrlEncoded
    @POST("personal/search_user_exam.action")
    Observable<PageEntity<ExaminationEntity>> getExaminations(@FieldMap Map<String, String> paramsMap);

    /**
     * Posts to the search_exampaper action and parses a PageEntity of RecordExamEntity rows. The
     * map's keys and values are sent unchanged as form fields, so the caller chooses the paging
     * and filter names.
     */
    @FormUrlEncoded
    @POST("personal/search_exampaper.action")
    Observable<PageEntity<RecordExamEntity>> getExamRecords(@FieldMap Map<String, String> paramsMap);

    //意见反馈接口
    @FormUrlEncoded
    @POST("personal/feedback/create_feed_back.action")
    Observable<RootEntity> sendFeedback(@FieldMap Map<String, String> paramsMap);


    /** 获取签到课程列表*/
    @FormUrlEncoded
    @POST("personal/university/querySign/search_signlist.action")
    Observable<PageEntity<SignCourseBriefEntity>> getSignList(@FieldMap Map<String, String> paramsMap);

    /** 通过userId获取二维码*/
    @FormUrlEncoded
    @POST("personal/qRCode/search_qRCode.action")
    Observable<RootEntity> getQrCode(@Field("userId") String userId);

    /**
     * 获取通知和公告
     *
     * @param paramsMap 参数
     */
    @FormUrlEncoded
    @POST("personal/search_notice.action")
    Observable<PageEntity<NoticeEntity>> getNotices(@FieldMap Map<String, String> paramsMap);

    /**
     * 获取用户申请绑定医院的记录
     */
    @FormUrlEncoded
    @POST("personal/apply4hospital/applyRecord.action")
    Observable<BindEntity> getBindInfo(@Field("userId") String userId);

    /**
     * 申请绑定医院
     */
    @FormUrlEncoded
    @POST("personal/apply4hospital/apply.action")
    Observable<RootEntity> bindHospital(@FieldMap Map<String, String> paramsMap);

    /**
     * 撤销申请
     */
    @FormUrlEncoded
    @POST("personal/apply4hospital/cancel.action")
    Observable<RootEntity> unbindHospital(@Field("id") String id);

    /**
     * 下载文件
     *
     * @param url URL
     */
    @GET
    Observable<Response<ResponseBody>> downloadFile(@Url String url);


}
