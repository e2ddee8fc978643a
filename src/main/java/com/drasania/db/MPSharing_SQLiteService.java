/*
 * Reads and writes category and document rows in local SQLite tables through static methods. Each
 * method opens a database from BaseApplication.dbHelper, runs its statement or query, and closes
 * the database in finally, so no connection is held between calls. The add methods upsert: they
 * look a row up by ID and DIRECTORYTYPE, then update it by AUTOID or insert a new one. Rows are
 * soft-deleted by setting DEFUNCT to 'Y', and most readers return only 'N' rows. Errors are logged
 * and turned into 0, null or an empty or partial list instead of being thrown.
 */
package com.drasania.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasania.common.BaseApplication;
import com.drasania.model.CategoryModel;
import com.drasania.model.DocumentModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state; every member is static. The only field is the log tag, so callers can
 * use the methods directly without creating an object.
 */
public class MPSharing_SQLiteService
{
    /**
     * Log tag for every exception caught and logged by the methods below.
     */
    private static final String TAG = "MPSharing_SQLiteService";

    /**
     * Returns the update's affected-row count when a row with the same ID and DIRECTORYTYPE
     * already exists, 1 when a new row is inserted, and 0 on failure or exception.
     */
    public static Long addMPSharingCategory(CategoryModel obj)
    {
        Long result = 0L;

        try
        {
            ContentValues contentValue = new ContentValues();

            contentValue.put("ID", obj.getId());
            contentValue.put("NAME", obj.getName());
            contentValue.put("DIRECTORYTYPE", obj.getType());
            contentValue.put("META", obj.getMetas());
            contentValue.put("LEAFNODEID", obj.getLeafNodeId());
            contentValue.put("OPENDOC", obj.getOpenDoc());
            contentValue.put("ACCESSMSG", obj.getAccessMsg());
            contentValue.put("DESCRIPTION", obj.getDescription());
            contentValue.put("PARENTKNOTID", obj.getParentKnotId());
            contentValue.put("HIERARCHYINDEX", obj.getHierarchyindex());
            // Every add writes 'N', so a category that updateAllMPSharingCategoryDefunct set to
            // 'Y' becomes visible to the 'N'-filtered readers again once it is re-added.
            contentValue.put("DEFUNCT", "N");

            contentValue.put("GROUPINDEX", obj.getGroupIndex());
            contentValue.put("ROWVERSION", obj.getRowversion());
            contentValue.put("credit", obj.getCredit());
            contentValue.put("ordered", obj.getOrdered());
            contentValue.put("subheadingname", obj.getSubheadingName());
            contentValue.put("paytype", obj.getPayType());
            contentValue.put("icon", obj.getIcon());
            contentValue.put("lockstatus", obj.getLockStatus());

            // Look up an existing row by id and type
            CategoryModel temp = getMPSharingCategoryById(obj.getId(), obj.getType());
            // The lookup does not filter on DEFUNCT, so defunct rows are updated in place. A model
            // whose id is 0 or less always takes the insert branch, even when a matching row
            // exists.
            if (temp != null && temp.getId() > 0)
            {// Update
                // The row is addressed by its AUTOID from the lookup, not by ID. LEARNINGSESSIONID
                // and PROGRESS are not in the values here, so an update keeps the values that were
                // stored earlier.
                result = updateMPSharingCategoryById(contentValue, temp.getAutoId());

            }
            else
            {// create

                // Only new rows get these defaults. A learning session id of 0 makes
                // updateCourseStageByCategory skip the row until
                // updateCourseLearningSessionIdByIds stores a positive id.
                contentValue.put("LEARNINGSESSIONID", 0);
                contentValue.put("PROGRESS", "");

                result = insertMPSharingCategory(contentValue);

            }
        }
        catch (Exception e)
        {
            // Any exception from building the values, the lookup or the write ends here, and 0 is
            // returned.
            Log.e(TAG, e.getMessage(), e);
            result = 0L;
        }

        return result;
    }

    /**
     * Matches ID and DIRECTORYTYPE whether the row is defunct or not. If several rows match, the
     * loop keeps the last one. Returns null when nothing matches or the query fails. A null type
     * becomes the string "null" through String.valueOf, so it matches only rows storing that text.
     */
    public static CategoryModel getMPSharingCategoryById(int Id, String type)
    {
        SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
        Cursor cur = null;
        CategoryModel obj = null;

        String sql = "select AUTOID, ID, NAME, DIRECTORYTYPE, META, LEARNINGSESSIONID, LEAFNODEID, "
                + "OPENDOC, ACCESSMSG, DESCRIPTION, PARENTKNOTID, HIERARCHYINDEX, PROGRESS, DEFUNCT, ROWVERSION,"
                + "credit,ordered,subheadingname,paytype,icon,lockstatus from t_mpsharing_category "
                + "where ID = ? and DIRECTORYTYPE = ? and 1=1";

        try
        {
            cur = db.rawQuery(sql, new String[]
                             { String.valueOf(Id), String.valueOf(type) });
            while (cur != null && cur.moveToNext())
            {
                // col starts at -1 so the first ++col reads column 0 (AUTOID). The setter order
                // must follow the select list exactly. The same mapping is repeated in all four
                // category readers, so a column change has to be made in each SQL string and
                // setter sequence.
                int col = -1;

                obj = new CategoryModel();
                obj.setAutoId(cur.getInt(++col));
                obj.setId(cur.getInt(++col));
                obj.setName(cur.getString(++col));
                obj.setType(cur.getString(++col));
                obj.setMetas(cur.getString(++col));
                obj.setLearningSessionId(cur.getInt(++col));
                obj.setLeafNodeId(cur.getInt(++col));
                obj.setOpenDoc(cur.getString(++col));
                obj.setAccessMsg(cur.getString(++col));
                obj.setDescription(cur.getString(++col));
                obj.setParentKnotId(cur.getInt(++col));
                obj.setHierarchyindex(cur.getInt(++col));
                obj.setProgress(cur.getString(++col));
                obj.setDefunct(cur.getString(++col));
                obj.setRowversion(cur.getString(++col));
                obj.setCredit(cur.getInt(++col));
                obj.setOrdered(cur.getString(++col));
                obj.setSubheadingName(cur.getString(++col));
                obj.setPayType(cur.getString(++col));
                obj.setIcon(cur.getString(++col));
                obj.setLockStatus(cur.getString(++col));
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
        finally
        {
            if (cur != null)
            {
                cur.close();
            }
            if (db != null)
            {
                // The database is closed before returning, so the model holds copied values only
                // and does not depend on the connection.
                db.close();
            }
        }

        return obj;
    }

    /**
     * Id is the AUTOID column, not the category ID. Returns the number of rows that
     * SQLiteDatabase.update reports changed, or 0 on an exception.
     */
    public static Long updateMPSharingCategoryById(ContentValues values, int Id)
    {
        long result = 0L;
        SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();

        try
        {
            result = db.update("t_mpsharing_category", values, "AUTOID=?", new String[]
                             { String.valueOf(Id) });
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
            result = 0L;
        }
        finally
        {
            if (db != null)
                db.close();
        }

        return result;
    }

    /**
     * Returns 1 or 0, not the new row id.
     */
    public static Long insertMPSharingCategory(ContentValues values)
    {
        long result = 0L;
        SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();

        try
        {
            result = db.insert("t_mpsharing_category", null, values);

            // SQLiteDatabase.insert returns the new rowid, or -1 when the insert fails, so any
            // positive rowid collapses to 1 and -1 collapses to 0.
            result = (result > 0) ? 1 : 0;
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
            result = 0L;
        }
        finally
        {
            if (db != null)
                db.close();
        }

        return result;
    }

    // mark every category as defunct
    public static Long updateAllMPSharingCategoryDefunct()
    {
        long result = 0L;
        SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
        String sql = "";

        sql = "update t_mpsharing_category set DEFUNCT = 'Y' where DEFUNCT != 'Y' ";

        try
        {
            db.execSQL(sql);
            // execSQL reports no row count, so 1 means only that the statement ran without an
            // exception, even if no row changed.
            result++;
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
            result = 0L;
        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }

        return result;
    }

    /**
     * Returns the live children of parentId ordered by GROUPINDEX. If a read fails partway, the
     * rows gathered before the exception are still returned.
     */
    public static List<CategoryModel> getMPSharingCategoryByParentId(int parentId)
    {
        SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
        Cursor cur = null;
        List<CategoryModel> cList = new ArrayList<CategoryModel>();

        String sql = "select AUTOID, ID, NAME, DIRECTORYTYPE, META, LEARNINGSESSIONID, LEAFNODEID, "
                + "OPENDOC, ACCESSMSG, DESCRIPTION, PARENTKNOTID, HIERARCHYINDEX, PROGRESS, DEFUNCT, ROWVERSION,"
                + "credit,ordered, subheadingname,paytype,icon,lockstatus from t_mpsharing_category "
                + "where PARENTKNOTID = ? and DEFUNCT = 'N' order by GROUPINDEX";

        try
        {
            cur = db.rawQuery(sql, new String[]
                             { String.valueOf(parentId) });
            while (cur != null && cur.moveToNext())
            {
                CategoryModel obj = null;

                int col = -1;

                obj = new CategoryModel();
                obj.setAutoId(cur.getInt(++col));
                obj.setId(cur.getInt(++col));
                obj.setName(cur.getString(++col));
                obj.setType(cur.getString(++col));
                obj.setMetas(cur.getString(++col));
                obj.setLearningSessionId(cur.getInt(++col));
                obj.setLeafNodeId(cur.getInt(++col));
                obj.setOpenDoc(cur.getString(++col));
                obj.setAccessMsg(cur.getString(++col));
                obj.setDescription(cur.getString(++col));
                obj.setParentKnotId(cur.getInt(++col));
                obj.setHierarchyindex(cur.getInt(++col));
                obj.setProgress(cur.getString(++col));
                obj.setDefunct(cur.getString(++col));
                obj.setRowversion(cur.getString(++col));
                obj.setCredit(cur.getInt(++col));
                obj.setOrdered(cur.getString(++col));
                obj.setSubheadingName(cur.getString(++col));
                obj.setPayType(cur.getString(++col));
                obj.setIcon(cur.getString(++col));
                obj.setLockStatus(cur.getString(++col));

                cList.add(obj);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
        finally
        {
            if (cur != null)
            {
                cur.close();
            }
            if (db != null)
            {
                db.close();
            }
        }

        return cList;
    }

    // Get Max Download Time
    public static String getMaxDownloadCategoryTime()
    {
        SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
        Cursor cur = null;
        String maxRowversion = "0";

        String sql = "select max(rowversion) from t_mpsharing_category";

        try
        {
            cur = db.rawQuery(sql, null);

            while (cur != null && cur.moveToNext())
            {
                // On an empty table, max() still returns one row holding NULL, so this check keeps
                // the "0" default instead of storing a null.
                if (!cur.isNull(0))
                {
                    maxRowversion = cur.getString(0);
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
        finally
        {
            if (cur != null)
            {
                cur.close();
            }
            if (db != null)
            {
                db.close();
            }
        }

        return maxRowversion;
    }

    // Get all defunct categories
    public static List<CategoryModel> getMPSharingCategoryByDefunct()
    {
        SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
        Cursor cur = null;
        List<CategoryModel> cList = new ArrayList<CategoryModel>();

        String sql = "select AUTOID, ID, NAME, DIRECTORYTYPE, META, LEARNINGSESSIONID, LEAFNODEID, "
                + "OPENDOC, ACCESSMSG, DESCRIPTION, PARENTKNOTID, HIERARCHYINDEX, PROGRESS, DEFUNCT, ROWVERSION,"
                + "credit,ordered, subheadingname,paytype,icon,lockstatus from t_mpsharing_category "
                + "where DEFUNCT = 'Y' order by GROUPINDEX";

        try
        {
            cur = db.rawQuery(sql, null);
            while (cur != null && cur.moveToNext())
            {
                CategoryModel obj = null;

                int col = -1;

                obj = new CategoryModel();
                obj.setAutoId(cur.getInt(++col));
                obj.setId(cur.getInt(++col));
                obj.setName(cur.getString(++col));
                obj.setType(cur.getString(++col));
                obj.setMetas(cur.getString(++col));
                obj.setLearningSessionId(cur.getInt(++col));
                obj.setLeafNodeId(cur.getInt(++col));
                obj.setOpenDoc(cur.getString(++col));
                obj.setAccessMsg(cur.getString(++col));
                obj.setDescription(cur.getString(++col));
                obj.setParentKnotId(cur.getInt(++col));
                obj.setHierarchyindex(cur.getInt(++col));
                obj.setProgress(cur.getString(++col));
                obj.setDefunct(cur.getString(++col));
                obj.setRowversion(cur.getString(++col));
                obj.setCredit(cur.getInt(++col));
                obj.setOrdered(cur.getString(++col));
                obj.setSubheadingName(cur.getString(++col));
                obj.setPayType(cur.getString(++col));
                obj.setIcon(cur.getString(++col));
                obj.setLockStatus(cur.getString(++col));

                cList.add(obj);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
        finally
        {
            if (cur != null)
            {
                cur.close();
            }
            if (db != null)
            {
                db.close();
            }
        }

        return cList;
    }

    // Update Course stage by category id and course id
    public static void updateCourseStageByCategory(int categoryId, int courseId)
    {
        SQLiteDatabase db = null;
        Cursor cur = null;
        SQLiteDatabase db2 = null;

        try
        {
            int learningSessionId = 0;

            db = BaseApplication.dbHelper.getReadableDatabase();
            String sql = "select LEARNINGSESSIONID from t_mpsharing_category where ID = ? and LEAFNODEID = ?";

            cur = db.rawQuery(sql, new String[]
                             { String.valueOf(categoryId), String.valueOf(courseId) });
            // Unlike the readers above, this reads only the first matching row. If several
            // category rows share ID and LEAFNODEID, the others are ignored.
            if (cur != null && cur.moveToNext())
            {
                int col = -1;
                learningSessionId = cur.getInt(++col);
            }

            // A row inserted by addMPSharingCategory holds 0 here, so nothing is marked until
            // updateCourseLearningSessionIdByIds has stored a positive id.
            if (learningSessionId > 0)
            {
                db2 = BaseApplication.dbHelper.getWritableDatabase();
                // The course row is updated first and then its courseware. Each call opens and
                // closes its own database, and each call catches its own exceptions.
                updateCourseDefunctByIds(learningSessionId, courseId);
                updateCoursewareDefunctByCourse(learningSessionId, courseId);
            }

        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
        finally
        {
            if (cur != null)
            {
                cur.close();
            }
            if (db != null)
            {
                db.close();
            }
            if (db2 != null)
            {
                db2.close();
            }
        }
    }

    /**
     * Marks the live t_mpl_course row with this learning session and course ID as defunct. Returns
     * 1 when the statement runs and 0 after an exception, whether or not any row changed.
     */
    public static int updateCourseDefunctByIds(int learningSessionId, int courseId)
    {
        int result = 0;
        SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
        String sql = "";

        sql = "update t_mpl_course set DEFUNCT = 'Y' where DEFUNCT = 'N'"
                + " and learningSessionId=? and ID=?";

        try
        {
            db.execSQL(sql, new String[]
                         { String.valueOf(learningSessionId), String.valueOf(courseId) });
            result++;
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }

        return result;
    }

    /**
     * Does the same as updateCourseDefunctByIds for T_mpl_Courseware rows of the course, with the
     * same 1/0 result that does not count rows.
     */
    public static int updateCoursewareDefunctByCourse(int learningSessionId, int courseId)
    {
        int result = 0;
        SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
        String sql = "";

        sql = "update T_mpl_Courseware set DEFUNCT = 'Y' where DEFUNCT = 'N' and learningSessionID"
                + "=? and CourseID=?";

        try
        {
            db.execSQL(sql, new String[]
                         { String.valueOf(learningSessionId), String.valueOf(courseId) });
            result++;
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }

        return result;
    }

    /**
     * Writes PROGRESS on every category row with this ID and LEAFNODEID, regardless of
     * DIRECTORYTYPE or DEFUNCT. Later upserts do not overwrite it, because addMPSharingCategory's
     * update values leave PROGRESS out.
     */
    public static Long updateCourseProgressById(int categoryId, int courseId, String progressStr)
    {
        Long result = 0L;
        SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();

        String sql = "update t_mpsharing_category set PROGRESS = ? where ID = ? and LEAFNODEID = ? ";

        try
        {
            db.execSQL(sql, new String[]
                             { String.valueOf(progressStr), String.valueOf(categoryId), String.valueOf(courseId) });
            result++;
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
            result = 0L;
        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }

        return result;
    }

    /**
     * Stores the learning session id that updateCourseStageByCategory later reads for the same ID
     * and LEAFNODEID pair. Returns 1 if the statement runs and 0 after an exception.
     */
    public static Long updateCourseLearningSessionIdByIds(int categoryId, int courseId, int learningSessionId)
    {
        Long result = 0L;
        SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();

        String sql = "update t_mpsharing_category set LEARNINGSESSIONID = ? where ID = ? and LEAFNODEID = ? ";

        try
        {
            db.execSQL(sql, new String[]
                             { String.valueOf(learningSessionId), String.valueOf(categoryId), String.valueOf(courseId) });
            result++;
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
            result = 0L;
        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }

        return result;
    }

    /**
     * Upserts a document the same way addMPSharingCategory upserts a category, but DEFUNCT comes
     * from the model rather than being forced to 'N'. No columns are left out on insert.
     */
    public static Long addMPSharingDocument(DocumentModel obj)
    {
        Long result = 0L;

        try
        {
            ContentValues contentValue = new ContentValues();

            contentValue.put("ID", obj.getId());
            contentValue.put("CATEGORYID", obj.getCategoryId());
            contentValue.put("DOCTITLE", obj.getDocTitle());
            contentValue.put("DIRECTORYTYPE", obj.getType());
            contentValue.put("META", obj.getMeta());
            contentValue.put("FILETYPE", obj.getFileType());
            contentValue.put("FILENAME", obj.getFileName());
            contentValue.put("URL", obj.getUrl());
            contentValue.put("FILESIZE", obj.getFileSize());
            contentValue.put("CHECKSUM", obj.getChecksum());
            contentValue.put("DESCRIPTION", obj.getDescription());
            contentValue.put("DEFUNCT", obj.getDefunct());
            contentValue.put("GROUPINDEX", obj.getGorupIndex());
            contentValue.put("ROWVERSION", obj.getRowversion());

            // Look up an existing row by id and type
            DocumentModel temp = getMPSharingDocumentById(obj.getId(), obj.getType());
            // The lookup sees only 'N' rows. After updateMPSharingDocumentDefunctByCategory(5),
            // re-adding document 12 of category 5 with the same type finds nothing, so a second
            // row is inserted and the old 'Y' row stays.
            if (temp != null && temp.getId() > 0)
            {// Update
                result = updateMPSharingDocumentById(contentValue, temp.getAutoId());

            }
            else
            {// create
                result = insertMPSharingDocument(contentValue);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
            result = 0L;
        }

        return result;
    }

    /**
     * Id is the AUTOID of the row to overwrite. Returns the number of changed rows that update
     * reports, or 0 on an exception.
     */
    public static Long updateMPSharingDocumentById(ContentValues values, int Id)
    {
        long result = 0L;
        SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();

        try
        {
            result = db.update("t_mpsharing_document", values, "AUTOID=?", new String[]
                             { String.valueOf(Id) });
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
            result = 0L;
        }
        finally
        {
            if (db != null)
                db.close();
        }

        return result;
    }

    public static Long insertMPSharingDocument(ContentValues values)
    {
        long result = 0L;
        SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();

        try
        {
            result = db.insert("t_mpsharing_document", null, values);

            // Maps the rowid from insert, or -1 on failure, to 1 or 0, the same way
            // insertMPSharingCategory does.
            result = (result > 0) ? 1 : 0;
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
            result = 0L;
        }
        finally
        {
            if (db != null)
                db.close();
        }

        return result;
    }

    /**
     * Finds the live document with this ID and DIRECTORYTYPE. The last matching row wins, and the
     * method returns null when none matches or the query fails.
     */
    public static DocumentModel getMPSharingDocumentById(int Id, String type)
    {

        SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
        Cursor cur = null;
        DocumentModel obj = null;

        String sql = "select AUTOID, ID, CATEGORYID, DOCTITLE, DIRECTORYTYPE, META, FILETYPE, "
                + "FILENAME, URL, FILESIZE, CHECKSUM, DESCRIPTION, DEFUNCT, GROUPINDEX, ROWVERSION "
                + "from t_mpsharing_document where ID = ? and DIRECTORYTYPE = ? and DEFUNCT = 'N' and 1=1";

        try
        {
            cur = db.rawQuery(sql, new String[]
                             { String.valueOf(Id), String.valueOf(type) });
            while (cur != null && cur.moveToNext())
            {
                obj = null;

                // col starts at -1 so each ++col steps through the select list in order. This
                // mapping is copied in getMPSharingDocumentByCategoryId and has to stay aligned
                // with both SQL strings.
                int col = -1;
                obj = new DocumentModel();
                obj.setAutoId(cur.getInt(++col));
                obj.setId(cur.getInt(++col));
                obj.setCategoryId(cur.getInt(++col));
                obj.setDocTitle(cur.getString(++col));
                obj.setType(cur.getString(++col));
                obj.setMeta(cur.getString(++col));
                obj.setFileType(cur.getString(++col));
                obj.setFileName(cur.getString(++col));
                obj.setUrl(cur.getString(++col));
                obj.setFileSize(cur.getInt(++col));
                obj.setChecksum(cur.getString(++col));
                obj.setDescription(cur.getString(++col));
                obj.setDefunct(cur.getString(++col));
                obj.setGorupIndex(cur.getInt(++col));
                obj.setRowversion(cur.getString(++col));
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
        finally
        {
            if (cur != null)
            {
                cur.close();
            }
            if (db != null)
            {
                db.close();
            }
        }

        return obj;
    }

    // mark all documents of a category as defunct
    public static Long updateMPSharingDocumentDefunctByCategory(int categoryId)
    {
        long result = 0L;
        SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
        String sql = "";

        sql = "update t_mpsharing_document set DEFUNCT = 'Y' where CATEGORYID = ? and 1=1";

        try
        {
            db.execSQL(sql, new String[]
                         { String.valueOf(categoryId) });
            result++;
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
            result = 0L;
        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }

        return result;
    }

    /**
     * Returns the live documents of the category. There is no ORDER BY, so the order is whatever
     * SQLite yields, unlike the category lists that sort by GROUPINDEX.
     */
    public static List<DocumentModel> getMPSharingDocumentByCategoryId(int categoryId)
    {

        SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
        Cursor cur = null;
        List<DocumentModel> dList = new ArrayList<DocumentModel>();

        String sql = "select AUTOID, ID, CATEGORYID, DOCTITLE, DIRECTORYTYPE, META, FILETYPE, "
                + "FILENAME, URL, FILESIZE, CHECKSUM, DESCRIPTION, DEFUNCT, GROUPINDEX, ROWVERSION "
                + "from t_mpsharing_document where CATEGORYID = ? and DEFUNCT = 'N' and 1=1";

        try
        {
            cur = db.rawQuery(sql, new String[]
                             { String.valueOf(categoryId) });
            while (cur != null && cur.moveToNext())
            {
                DocumentModel obj = null;

                int col = -1;
                obj = new DocumentModel();
                obj.setAutoId(cur.getInt(++col));
                obj.setId(cur.getInt(++col));
                obj.setCategoryId(cur.getInt(++col));
                obj.setDocTitle(cur.getString(++col));
                obj.setType(cur.getString(++col));
                obj.setMeta(cur.getString(++col));
                obj.setFileType(cur.getString(++col));
                obj.setFileName(cur.getString(++col));
                obj.setUrl(cur.getString(++col));
                obj.setFileSize(cur.getInt(++col));
                obj.setChecksum(cur.getString(++col));
                obj.setDescription(cur.getString(++col));
                obj.setDefunct(cur.getString(++col));
                obj.setGorupIndex(cur.getInt(++col));
                obj.setRowversion(cur.getString(++col));

                dList.add(obj);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
        finally
        {
            if (cur != null)
            {
                cur.close();
            }
            if (db != null)
            {
                db.close();
            }
        }

        return dList;
    }

    /**
     * Returns all live categories across every parent and type, ordered by GROUPINDEX. Returns an
     * empty list when none exist, or a partial list if reading fails partway.
     */
    public static List<CategoryModel> getAllMPSharingCategory()
    {
        SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
        Cursor cur = null;
        List<CategoryModel> cList = new ArrayList<CategoryModel>();

        String sql = "select AUTOID, ID, NAME, DIRECTORYTYPE, META, LEARNINGSESSIONID, LEAFNODEID, "
                + "OPENDOC, ACCESSMSG, DESCRIPTION, PARENTKNOTID, HIERARCHYINDEX, PROGRESS, DEFUNCT, ROWVERSION,"
                + "credit,ordered, subheadingname,paytype,icon,lockstatus from t_mpsharing_category "
                + "where DEFUNCT = 'N' order by GROUPINDEX ";

        try
        {
            cur = db.rawQuery(sql, null);
            while (cur != null && cur.moveToNext())
            {
                CategoryModel obj = null;

                int col = -1;

                obj = new CategoryModel();
                obj.setAutoId(cur.getInt(++col));
                obj.setId(cur.getInt(++col));
                obj.setName(cur.getString(++col));
                obj.setType(cur.getString(++col));
                obj.setMetas(cur.getString(++col));
                obj.setLearningSessionId(cur.getInt(++col));
                obj.setLeafNodeId(cur.getInt(++col));
                obj.setOpenDoc(cur.getString(++col));
                obj.setAccessMsg(cur.getString(++col));
                obj.setDescription(cur.getString(++col));
                obj.setParentKnotId(cur.getInt(++col));
                obj.setHierarchyindex(cur.getInt(++col));
                obj.setProgress(cur.getString(++col));
                obj.setDefunct(cur.getString(++col));
                obj.setRowversion(cur.getString(++col));
                obj.setCredit(cur.getInt(++col));
                obj.setOrdered(cur.getString(++col));
                obj.setSubheadingName(cur.getString(++col));
                obj.setPayType(cur.getString(++col));
                obj.setIcon(cur.getString(++col));
                obj.setLockStatus(cur.getString(++col));

                cList.add(obj);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
        finally
        {
            if (cur != null)
            {
                cur.close();
            }
            if (db != null)
            {
                db.close();
            }
        }

        return cList;
    }

}
