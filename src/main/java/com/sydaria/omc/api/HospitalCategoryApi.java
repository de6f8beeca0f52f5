package com.sydaria.omc.api;

import com.raltedor.retrofit2.http.Field;
import com.raltedor.retrofit2.http.FormUrlEncoded;
import com.raltedor.retrofit2.http.POST;
import com.sydaria.omc.model.CategrayChooseEntity;
import com.sydaria.omc.model.HospitalEntity;

import java.util.List;

import rx.c_2;

/**
 * 医院和学科分类
 */

public interface HospitalCategoryApi {

    /**
     * 获取医院
     */
    @POST("personal/hospital/search_list.action")
    c_2<List<HospitalEntity>> getHospitals();


    /**
     * 获取学科分类
     *
     * @param hospitalId 医院ID
     */
    @FormUrlEncoded
    @POST("studydata/category/search_list.action")
    c_2<List<CategrayChooseEntity>> getCategories(@Field("hospitalId") String hospitalId);


}
