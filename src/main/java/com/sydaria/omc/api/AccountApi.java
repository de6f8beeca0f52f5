package com.sydaria.omc.api;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;
import retrofit2.Response;
import com.sydaria.omc.model.RegisterEntity;
import com.sydaria.omc.model.RootEntity;
import com.sydaria.omc.model.UserEntity;
import com.sydaria.omc.model.VersionEntity;

import java.util.Map;

import okhttp3.ResponseBody;

import rx.Observable;

/**
 * 用户账户相关
 */

public interface AccountApi {

    /**
     * 用户登录
     */
    @FormUrlEncoded
    @POST("login.action")
    Observable<UserEntity> login(@FieldMap Map<String, String> parameters);


    /**
     * 注册获取短信验证码
     *
     * @param mobile 手机号
     */
    @FormUrlEncoded
    @POST("personal/mobile/regist/verificationCode/send.action")
    Observable<RootEntity> sendRegisterCode(@Field("mobile") String mobile);

    /**
     * 设置用户的推送通道
     */
    @FormUrlEncoded
    @POST("personal/set_channelId.action")
    Observable<RootEntity> setChannelId(@FieldMap Map<String, String> paramsMap);

    /**
     * 用户注册
     */
    @FormUrlEncoded
    @POST("personal/mobile/regist.action")
    Observable<RegisterEntity> register(@FieldMap Map<String, String> paramsMap);


    /**
     * 获取APP版本号
     */
    @POST("get_app_version.action")
    Observable<VersionEntity> getAppVersion();


    /**
     * 下载文件
     *
     * @param url URL
     */
    @GET
    Observable<Response<ResponseBody>> downloadFile(@Url String url);


    /***修改密码**/
    @FormUrlEncoded
    @POST("personal/newUpdatePwd/update_Password.action")
    Observable<RootEntity> updatePassword(@FieldMap Map<String, String> paramsMap);

    /** 发送验证码 */
    @FormUrlEncoded
    @POST("personal/verificationCode/send_verification_code.action")
    Observable<RootEntity> sendPasswordCode(@FieldMap Map<String, String> paramsMap);

    /** 修改密码 */
    @FormUrlEncoded
    @POST("personal/update_pwd.action")
    Observable<RootEntity> updatePwd(@FieldMap Map<String, String> paramsMap);

}
