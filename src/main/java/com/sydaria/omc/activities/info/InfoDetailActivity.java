/*
 * Shows a read-only detail view of the signed-in user's record, such as department, duties, level
 * and employee category. onCreate builds a PersonalApi from the inherited netHelper and then calls
 * initToolbar, which requests the record with getUserInfo and passes a successful result to
 * showDetail. onRefresh repeats the same request, so a pull-to-refresh re-fetches and refills the
 * six TextViews.
 */
package com.sydaria.omc.activities.info;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.raltedor.adapter.recycler.MultiItemTypeAdapter;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.retrofit2.a.a_2;
import com.raltedor.retrofit2.a.b_2;
import com.raltedor.utils.m.a;
import com.raltedor.utils.o.c;
import com.sydaria.omc.R;
import com.sydaria.omc.adapter.InfoDetailAdapter;
import com.sydaria.omc.api.PersonalApi;
import com.sydaria.omc.base.BaseRecyclerView;
import com.sydaria.omc.business.ResponseChecker;
import com.sydaria.omc.model.InfoDetalEntity;

@ContentView(R.layout.activity_info_detail)
public class InfoDetailActivity extends BaseRecyclerView {

    @InjectView(R.id.dataDictValueTv)
    private TextView dataDictValueTv;

    @InjectView(R.id.departmentNameTv)
    private TextView departmentNameTv;

    @InjectView(R.id.appointmentDutyNameTv)
    private TextView appointmentDutyNameTv;

    @InjectView(R.id.professionalDutyNameTv)
    private TextView professionalDutyNameTv;

    @InjectView(R.id.levelTv)
    private TextView levelTv;

    @InjectView(R.id.employeeCategoryDisTv)
    private TextView employeeCategoryDisTv;

    private PersonalApi userService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent(R.string.info_title);
        // 初始化网络请求
        userService = netHelper.create(PersonalApi.class);
        initToolbar();
    }


    /**
     * Despite its name, this sets up no toolbar: it starts an asynchronous getUserInfo request for
     * the id returned by a.a(this, "userId") and registers it through addSubscription. It is
     * shared by onCreate and onRefresh.
     */
    private void initToolbar() {
        addSubscription(b_2.a.a(userService.getUserInfo(a.a(this, "userId")))
                .a(new a_2<InfoDetalEntity>() {
                    @Override
                    public void a(InfoDetalEntity entity) {
                        // A failed or unsuccessful response is dropped without any message, so the
                        // TextViews keep whatever they showed before.
                        if (ResponseChecker.isSuccess(entity) && entity != null) {
                            showDetail(entity);
                        }
                    }
                }).a());
    }

    /**
     * Copies six entity getters into the six injected TextViews one to one; note that
     * getNurseLevel feeds levelTv.
     */
    private void showDetail(InfoDetalEntity entity) {
        c.a(dataDictValueTv, entity.getDataDictValue());
        c.a(departmentNameTv, entity.getDepartmentName());
        c.a(appointmentDutyNameTv, entity.getAppointmentDutyName());
        c.a(professionalDutyNameTv, entity.getProfessionalDutyName());
        c.a(levelTv, entity.getNurseLevel());
        c.a(employeeCategoryDisTv, entity.getEmployeeCategoryDis());
    }

    @Override
    public void onRefresh() {
        initToolbar();
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        return null;
    }

    @Override
    public MultiItemTypeAdapter createAdapter() {
        // The adapter gets null as its second argument, and nothing in this class supplies it
        // rows; the fetched entity only reaches the TextViews above.
        return new InfoDetailAdapter(R.layout.adapter_info_item, null);
    }
}
