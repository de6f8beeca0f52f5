package com.sydaria.omc.api;

import com.raltedor.retrofit2.http.Field;
import com.raltedor.retrofit2.http.FieldMap;
import com.raltedor.retrofit2.http.FormUrlEncoded;
import com.raltedor.retrofit2.http.GET;
import com.raltedor.retrofit2.http.POST;
import com.raltedor.retrofit2.http.Url;
import com.raltedor.retrofit2.l;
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

import rx.c_2;

public interface PersonalApi {

    /**
     * 个人基本信息
     */

    @FormUrlEncoded
    @POST("personal/user_info.action")
    c_2<InfoDetalEntity> getUserInfo(@Field("userId") String userId);

    //获取课程列表
    @FormUrlEncoded
    @POST("personal/search_personal_studydata.action")
    c_2<PageEntity<CoursePersonEntity>> getPersonalStudyData(@FieldMap Map<String, String> paramsMap);

    //获取我的考试列表
    @FormUrlEncoded
    @POST("personal/search_user_exam.action")
    c_2<PageEntity<ExaminationEntity>> getUserExams(@FieldMap Map<String, String> paramsMap);

    /**
     * Returns one page of RecordExamEntity. Page number, size and any filters come entirely from
     * the caller's paramsMap, as with the other list calls here.
     */
    @FormUrlEncoded
    @POST("personal/search_exampaper.action")
    c_2<PageEntity<RecordExamEntity>> getExamPapers(@FieldMap Map<String, String> paramsMap);

    //意见反馈接口
    @FormUrlEncoded
    @POST("personal/feedback/create_feed_back.action")
    c_2<RootEntity> submitFeedback(@FieldMap Map<String, String> paramsMap);


    /** 获取签到课程列表*/
    @FormUrlEncoded
    @POST("personal/university/querySign/search_signlist.action")
    c_2<PageEntity<SignCourseBriefEntity>> getSignList(@FieldMap Map<String, String> paramsMap);

    /** 通过userId获取二维码*/
    @FormUrlEncoded
    @POST("personal/qRCode/search_qRCode.action")
    c_2<RootEntity> getQrCode(@Field("userId") String userId);

    /**
     * 获取通知和公告
     *
     * @param paramsMap 参数
     */
    @FormUrlEncoded
    @POST("personal/search_notice.action")
    c_2<PageEntity<NoticeEntity>> getNotices(@FieldMap Map<String, String> paramsMap);

    /**
     * 获取用户申请绑定医院的记录
     */
    @FormUrlEncoded
    @POST("personal/apply4hospital/applyRecord.action")
    c_2<BindEntity> getBindRecord(@Field("userId") String userId);

    /**
     * 申请绑定医院
     */
    @FormUrlEncoded
    @POST("personal/apply4hospital/apply.action")
    c_2<RootEntity> applyHospital(@FieldMap Map<String, String> paramsMap);

    /**
     * 撤销申请
     */
    @FormUrlEncoded
    @POST("personal/apply4hospital/cancel.action")
    c_2<RootEntity> cancelApply(@Field("id") String id);

    /**
     * 下载文件
     *
     * @param url URL
     */
    @GET
    c_2<l<ResponseBody>> downloadFile(@Url String url);


}
