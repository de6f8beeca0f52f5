/*
 * Reads pages of downloaded-course rows and deletes single rows, opening the database with the
 * config held by AppDatabaseHolder on each call. Database errors are logged and swallowed. A
 * failed read gives an empty list and a failed delete has no visible effect, so callers never see
 * an exception.
 */
package com.sydaria.omc.business;

import android.content.Context;

import com.raltedor.orm.Database;
import com.raltedor.orm.DbException;
import com.raltedor.utils.tools.LogUtils;
import com.sydaria.omc.AppDatabaseHolder;
import com.sydaria.omc.model.db.CoursePersonEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded-course rows of the local database.
 */
public class CoursePersonDao {

    /**
     * Package-visible so that CourseRecords opens the same database with the same config.
     */
    static Database open(Context context) {
        return Database.open(context, AppDatabaseHolder.daoConfig);
    }

    /** A page of rows; empty when the database can't be read. */
    public static List<CoursePersonEntity> queryPage(Context context, int limit, int offset) {
        try {
            return open(context).findPage(CoursePersonEntity.class, limit, offset);
        } catch (DbException e) {
            LogUtils.d("CoursePersonDao", e.getMessage());
            return new ArrayList<>();
        }
    }

    public static void delete(Context context, CoursePersonEntity entity) {
        try {
            open(context).delete(entity);
        } catch (DbException e) {
            LogUtils.d("CoursePersonDao", e.getMessage());
        }
    }
}
