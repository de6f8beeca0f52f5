package com.sydaria.omc.api;

import com.raltedor.retrofit2.http.Field;
import com.raltedor.retrofit2.http.FieldMap;
import com.raltedor.retrofit2.http.FormUrlEncoded;
import com.raltedor.retrofit2.http.GET;
import com.raltedor.retrofit2.http.POST;
import com.raltedor.retrofit2.http.Url;
import com.raltedor.retrofit2.l;
import com.sydaria.omc.model.RegisterEntity;
import com.sydaria.omc.model.RootEntity;
import com.sydaria.omc.model.UserEntity;
import com.sydaria.omc.model.VersionEntity;

import java.util.Map;

import okhttp3.ResponseBody;

import rx.c_2;

/**
 * 用户账户相关
 */

public interface AccountApi {

    /**
     * 用户登录
     */
    @FormUrlEncoded
    @POST("login.action")
    c_2<UserEntity> login(@FieldMap Map<String, String> parameters);


    /**
     * 注册获取短信验证码
     *
     * @param mobile 手机号
     */
    @FormUrlEncoded
    @POST("personal/mobile/regist/verificationCode/send.action")
    c_2<RootEntity> sendRegisterCode(@Field("mobile") String mobile);

    /**
     * 设置用户的推送通道
     */
    @FormUrlEncoded
    @POST("personal/set_channelId.action")
    c_2<RootEntity> setChannelId(@FieldMap Map<String, String> paramsMap);

    /**
     * 用户注册
     */
    @FormUrlEncoded
    @POST("personal/mobile/regist.action")
    c_2<RegisterEntity> register(@FieldMap Map<String, String> paramsMap);


    /**
     * 获取APP版本号
     */
    @POST("get_app_version.action")
    c_2<VersionEntity> getAppVersion();


    /**
     * 下载文件
     *
     * @param url URL
     */
    @GET
    c_2<l<ResponseBody>> downloadFile(@Url String url);


    /***修改密码**/
    @FormUrlEncoded
    @POST("personal/newUpdatePwd/update_Password.action")
    c_2<RootEntity> updatePassword(@FieldMap Map<String, String> paramsMap);

    /** 发送验证码 */
    @FormUrlEncoded
    @POST("personal/verificationCode/send_verification_code.action")
    c_2<RootEntity> sendPasswordCode(@FieldMap Map<String, String> paramsMap);

    /** 修改密码 */
    @FormUrlEncoded
    @POST("personal/update_pwd.action")
    c_2<RootEntity> updatePwd(@FieldMap Map<String, String> paramsMap);

}
