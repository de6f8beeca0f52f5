/*
 * Lists course records from the local database and lets the user open one or delete selected ones.
 * Loading goes through CoursePersonDao straight into onDataLoaded, both on create and on refresh.
 * A delete action from the selection bar removes each selected record from the database along with
 * its file in the download directory. It then hands the survivors back to the adapter.
 */
package com.sydaria.omc.activities.down;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raltedor.adapter.recycler.MultiItemTypeAdapter;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.utils.Constants;
import com.raltedor.utils.jump.JumpUtils;
import com.raltedor.utils.tools.ToastUtils;
import com.sydaria.omc.R;
import com.sydaria.omc.adapter.CoursePersonSelectAdapter;
import com.sydaria.omc.adapter.SelectableAdapter;
import com.sydaria.omc.activities.courses.CourseDetailActivity;
import com.sydaria.omc.base.RecyclerViewSelectedActivity;
import com.sydaria.omc.business.CoursePersonDao;
import com.sydaria.omc.customview.SelectedAllView;
import com.sydaria.omc.model.SelectedEntity;
import com.sydaria.omc.model.db.CoursePersonEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载文件管理
 *
 */
@ContentView(R.layout.activity_download_file)
public class DownloadFileActivity extends RecyclerViewSelectedActivity {

    /**
     * Assigned in createAdapter, which has to run during the base onCreate, because bindListeners
     * uses this adapter right after.
     */
    private CoursePersonSelectAdapter downloadAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent(R.string.down_title);

        bindListeners();
        initSelectedView();
    }

    /**
     * 加载本地数据
     */
    private void initSelectedView() {
        // The DAO call is made directly, with no request or subscription, and its result goes
        // straight to onDataLoaded. onRefresh runs the same query again.
        List<CoursePersonEntity> list = CoursePersonDao.queryPage(this, 30, 0);
        onDataLoaded(list);
    }

    private void bindListeners() {
        selectedAllView.setOnSelectedDeleteListener(new SelectedAllView.OnSelectedDeleteListener() {
            @Override
            public void onSelectedDelete(SelectedAllView scView, SelectableAdapter adapter) {
                // This rebuilds the data list from the unselected entries in their original order.
                // Each selected entry is removed from the database and from disk, and a toast is
                // shown for every one.
                List<SelectedEntity> list = new ArrayList<>();
                for (SelectedEntity entity : (List<SelectedEntity>) adapter.getDataList()) {
                    if (!entity.isSelected()) {
                        list.add(entity);
                        continue;
                    }
                    CoursePersonEntity imageEntity = (CoursePersonEntity) entity;
                    ToastUtils.show(activity, "从数据库中删除");
                    CoursePersonDao.delete(activity, imageEntity);
                    deleteLocalFile(imageEntity);//删除本地文件
                }
                adapter.setDataList(list);
                scView.refresh();
            }
        });

        downloadAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<CoursePersonEntity>() {
            @Override
            public void onItemClick(View view, CoursePersonEntity entity, int position) {
                // handleSelect is given the first chance at the tap. The detail screen opens only
                // when it returns false, and it passes the entity's id as the courseId extra.
                if (!selectedAllView.handleSelect(downloadAdapter, position))
                    JumpUtils.from(activity)
                            .to(CourseDetailActivity.class)
                            .putExtra("courseId", String.valueOf(entity.getId()))
                            .go();
            }
        });
    }

    private void deleteLocalFile(CoursePersonEntity entity) {
        // The file is found by its name in Constants.DOWNLOAD_DIR. If no file is there, only the
        // database row is deleted.
        File localFile = new File(Constants.DOWNLOAD_DIR, entity.getFileName());
        if (localFile.exists())
            localFile.delete();
    }

    @Override
    public void onRefresh() {
        initSelectedView();
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        return null;
    }

    @Override
    public MultiItemTypeAdapter createAdapter() {
        downloadAdapter = new CoursePersonSelectAdapter(R.layout.adapter_download_item, null);
        return downloadAdapter;
    }

}
