package com.sydaria.omc.api;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import com.sydaria.omc.model.BannerEntity;
import com.sydaria.omc.model.HomeEntity;
import com.sydaria.omc.model.InformationEntity;
import com.sydaria.omc.model.LibEntity;
import com.sydaria.omc.model.NumberEntity;
import com.sydaria.omc.model.PageEntity;
import com.sydaria.omc.model.RootEntity;
import com.sydaria.omc.model.ScanEntity;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import rx.Observable;

/**
 * 首页相关
 */

public interface HomeApi {

    /**
     * 获取轮播图
     */
    @GET("personal/banner/search_banner.action")
    Observable<List<BannerEntity>> getBanners();

    /**
     * 获取首页课件
     *
     * @param hospitalId 医院ID
     */
    @FormUrlEncoded
    @POST("studydata/search_studydata.action")
    Observable<PageEntity<HomeEntity>> getCourses(@Field("hospitalId") String hospitalId);


    /**
     * 根据条件搜索课件
     */
    @FormUrlEncoded
    @POST("studydata/search_studydata.action")
    Observable<PageEntity<HomeEntity>> searchCourses(@FieldMap Map<String, String> params);

    /***上传用户头像**/
    @Multipart
    @POST("personal/upload_user_photo.action")
    Observable<RootEntity> uploadUserPhoto(@Part MultipartBody.Part photoMap);

    /*** 个人中心的信息*/
    @FormUrlEncoded
    @POST("admin/statistics/statistics_num.action")
    Observable<List<NumberEntity>> getStatistics(@Field("userId") String userId);

    /*** 资讯列表*/
    @FormUrlEncoded
    @POST("personal/news/list.action")
    Observable<InformationEntity> getNews(@FieldMap Map<String, String> paramsMap);

    /*** 修改用户信息*/
    @FormUrlEncoded
    @POST("personal/update_user_info.action")
    Observable<RootEntity> updateUserInfo(@FieldMap Map<String, String> paramsMap);

    /*** 签到前检查*/
    @FormUrlEncoded
    @POST("personal/university/createSign/tblsignuser_check.action")
    Observable<ScanEntity> scanSign(@FieldMap Map<String, String> paramsMap);

    /*** 创建签到*/
    @FormUrlEncoded
    @POST("personal/university/createSign/create_signuser.action")
    Observable<RootEntity> createSignUser(@FieldMap Map<String, String> paramsMap);

    /*** 公开考试(题库）*/
    @FormUrlEncoded
    @POST("personal/public/exam/exam_list.action")
    Observable<PageEntity<LibEntity>> getPublicExams(@FieldMap Map<String, String> paramsMap);

}
