/*
 * Saves a course record built from JSON, reads it back by its PDF file name and through the paged
 * query, then deletes it. The id string "7" in the JSON becomes the record's numeric id 7, and the
 * lookup by file name returns null once the row is gone.
 */
package com.sydaria.omc;

import com.google.gson.Gson;
import com.sydaria.omc.business.CoursePersonDao;
import com.sydaria.omc.business.CourseRecords;
import com.sydaria.omc.model.CourseEntity;
import com.sydaria.omc.model.db.CoursePersonEntity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The download records over the framework's Database: save, query, delete. */
public class DatabaseTest extends AppTestBase {

    @Test
    public void courseRecordRoundTrip() {
        CourseEntity course = new Gson().fromJson(
                "{\"id\":\"7\",\"name\":\"护理基础规范\",\"pdfName\":\"test-7.pdf\",\"viewNum\":\"3\"}", CourseEntity.class);
        CourseRecords.saveCourseRecord(context(), course);
        CoursePersonEntity row = CourseRecords.findCoursePerson(context(), "test-7.pdf");
        assertEquals(7, row.getId());
        assertEquals("护理基础规范", row.getName());
        assertEquals("3", row.getViewNum());
        // The saved row must show up in the page query as well as in the single lookup.
        assertTrue(CoursePersonDao.queryPage(context(), 30, 0).stream().anyMatch(r -> r.getId() == 7));

        CoursePersonDao.delete(context(), row);
        assertNull(CourseRecords.findCoursePerson(context(), "test-7.pdf"));
    }
}
