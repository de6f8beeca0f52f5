/*
 * Holds one static database config, which CoursePersonDao.open reads each time it opens the
 * database; it is null until assigned.
 */
package com.sydaria.omc;

import com.raltedor.orm.Database;

/** The database settings LoginTypeActivity chooses, for the screens that open the database later. */
public final class AppDatabaseHolder {

    public static Database.Config daoConfig;

    private AppDatabaseHolder() {
    }
}
