/*
 * Writes and looks up downloaded-course rows built from a CourseEntity. copy maps the course onto
 * a row: the course id goes into tblStudyDataId, pdfName into fileName and attachUrlShow into
 * attachUrl. saveCourseRecord inserts a row, updateCourseRecord rewrites a given row, and
 * findCoursePerson finds one by file name. Errors are logged and never thrown.
 */
package com.sydaria.omc.business;

import android.content.Context;
import android.database.SQLException;
import android.text.TextUtils;

import com.raltedor.orm.Database;
import com.raltedor.orm.DbException;
import com.raltedor.utils.tools.LogUtils;
import com.sydaria.omc.model.CourseEntity;
import com.sydaria.omc.model.db.CoursePersonEntity;

import java.util.List;

/**
 * Records of downloaded course PDFs, one row per file (file name = the course's pdfName).
 */
public class CourseRecords {

    /** Saves the record and returns it, with the id it was stored under. */
    public static CoursePersonEntity saveCourseRecord(Context context, CourseEntity course) {
        CoursePersonEntity person = new CoursePersonEntity();
        copy(course, person);
        try {
            Database db = CoursePersonDao.open(context);
            db.save(person);
            // The download list opens a course by the row id, so the row takes the course's id.
            if (!TextUtils.isEmpty(course.getId()) && TextUtils.isDigitsOnly(course.getId())) {
                // The id is checked for emptiness first because isDigitsOnly is true for an empty
                // string. Example: course id "42" and a saved id of 7 give SET id=42 WHERE id=7,
                // and the returned row then has id 42; an id like "a42" keeps 7.
                db.getDatabase().execSQL("UPDATE \"CoursePersonEntity\" SET \"id\"=? WHERE \"id\"=?",
                        new Object[]{course.getId(), person.getId()});
                person.setId(Integer.parseInt(course.getId()));
            }
        } catch (DbException | SQLException e) {
            LogUtils.d("CourseRecords", e.getMessage());
        }
        // The row is returned even when saving failed, so the result does not show whether a row
        // was stored.
        return person;
    }

    public static void updateCourseRecord(Context context, CourseEntity course, CoursePersonEntity person) {
        // Every copied field of person is overwritten before the row is written back.
        copy(course, person);
        try {
            CoursePersonDao.open(context).update(person);
        } catch (DbException e) {
            LogUtils.d("CourseRecords", e.getMessage());
        }
    }

    /** The record of the PDF file name, or null. */
    public static CoursePersonEntity findCoursePerson(Context context, String pdfName) {
        if (TextUtils.isEmpty(pdfName)) {
            return null;
        }
        try {
            List<CoursePersonEntity> rows = CoursePersonDao.open(context)
                    .findAll(CoursePersonEntity.class, "fileName", pdfName);
            // When several rows share the file name, the first one in the result is used.
            return rows.isEmpty() ? null : rows.get(0);
        } catch (DbException e) {
            LogUtils.d("CourseRecords", e.getMessage());
            return null;
        }
    }

    private static void copy(CourseEntity course, CoursePersonEntity person) {
        person.setTblStudyDataId(course.getId());
        person.setName(course.getName());
        person.setFileName(course.getPdfName());
        person.setViewNum(course.getViewNum());
        person.setScoreAvg(course.getScoreAvg());
        person.setCommentNum(course.getCommentNum());
        person.setAttachUrl(course.getAttachUrlShow());
        person.setVideoImage(course.getVideoImage());
    }
}
