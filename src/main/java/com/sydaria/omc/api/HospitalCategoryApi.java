package com.sydaria.omc.api;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import com.sydaria.omc.model.CategrayChooseEntity;
import com.sydaria.omc.model.HospitalEntity;

import java.util.List;

import rx.Observable;

/**
 * 医院和学科分类
 */

public interface HospitalCategoryApi {

    /**
     * 获取医院
     */
    @POST("personal/hospital/search_list.action")
    Observable<List<HospitalEntity>> getHospitals();


    /**
     * 获取学科分类
     *
     * @param hospitalId 医院ID
     */
    @FormUrlEncoded
    @POST("studydata/category/search_list.action")
    Observable<List<CategrayChooseEntity>> getCategories(@Field("hospitalId") String hospitalId);


}
