package com.solnovik.confpal.c;

import android.database.Cursor;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.util.DBUtil;
import java.util.ArrayList;
import java.util.List;

public class Configuration {

    private static DBUtil dbUtil;

    // filter picks the subset of exhibitors (0 all, 1 sponsored, 2 marked as interest, 3 and 4 by type flags);
    // an unknown filter gives an empty list.
    public static List<Exhibitor> loadExhibitorsForUser(int userId, int filter, int categoryId, String column, String searchText)
    {
        List<Exhibitor> exhibitors = new ArrayList<>();

        if (dbUtil == null || dbUtil.getDb() == null)
            return exhibitors;

        column = quoteIdentifier(column);

        String search = null;
        if (searchText != null && searchText.length() > 0)
        {
            searchText = "%" + searchText.toLowerCase().replaceAll("'", "") + "%";
            search = String.format("(exhibitor.name LIKE '%s' OR exhibitor.address LIKE '%s' OR exhibitor.description LIKE '%s')", searchText, searchText, searchText);
        }

        String sql;
        if (userId > 0)
        {
            if (categoryId > 0)
            {
                if (search != null)
                {
                    if (filter == 0)
                        sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor_category ec, exhibitor LEFT JOIN favorite_exhibitor ON favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE ec.category_id=%d AND ec.exhibitor_id=exhibitor.id AND %s ORDER BY exhibitor.%s COLLATE NOCASE", userId, categoryId, search, column);
                    else if (filter == 1)
                        sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor_category ec, exhibitor LEFT JOIN favorite_exhibitor ON favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE ec.category_id=%d AND ec.exhibitor_id=exhibitor.id AND exhibitor.sponsor_level_id>0 AND %s ORDER BY exhibitor.%s COLLATE NOCASE", userId, categoryId, search, column);
                    else if (filter == 2)
                        sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor_category ec, exhibitor, favorite_exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE ec.category_id=%d AND ec.exhibitor_id=exhibitor.id AND favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id AND favorite_exhibitor.interests=1 AND %s ORDER BY exhibitor.%s COLLATE NOCASE", categoryId, userId, search, column);
                    else if (filter == 3)
                        sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor_category ec, exhibitor LEFT JOIN favorite_exhibitor ON favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE ec.category_id=%d AND ec.exhibitor_id=exhibitor.id AND %s ORDER BY exhibitor.%s COLLATE NOCASE", userId, categoryId, search, column);
                    else
                        return exhibitors;
                }
                else
                {
                    if (filter == 0)
                        sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor_category ec, exhibitor LEFT JOIN favorite_exhibitor ON favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE ec.category_id=%d AND ec.exhibitor_id=exhibitor.id ORDER BY exhibitor.%s COLLATE NOCASE", userId, categoryId, column);
                    else if (filter == 1)
                        sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor_category ec, exhibitor LEFT JOIN favorite_exhibitor ON favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE ec.category_id=%d AND ec.exhibitor_id=exhibitor.id AND exhibitor.sponsor_level_id>0 ORDER BY exhibitor.%s COLLATE NOCASE", userId, categoryId, column);
                    else if (filter == 2)
                        sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor_category ec, exhibitor, favorite_exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE ec.category_id=%d AND ec.exhibitor_id=exhibitor.id AND favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id AND favorite_exhibitor.interests=1 ORDER BY exhibitor.%s COLLATE NOCASE", categoryId, userId, column);
                    else if (filter == 3)
                        sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor_category ec, exhibitor LEFT JOIN favorite_exhibitor ON favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE ec.category_id=%d AND ec.exhibitor_id=exhibitor.id ORDER BY exhibitor.%s COLLATE NOCASE", userId, categoryId, column);
                    else
                        return exhibitors;
                }
            }
            else if (search != null)
            {
                if (filter == 0)
                    sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN favorite_exhibitor ON favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE %s ORDER BY exhibitor.%s COLLATE NOCASE", userId, search, column);
                else if (filter == 1)
                    sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN favorite_exhibitor ON favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE exhibitor.sponsor_level_id>0 AND %s ORDER BY exhibitor.%s COLLATE NOCASE", userId, search, column);
                else if (filter == 2)
                    sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor, favorite_exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id AND favorite_exhibitor.interests=1 AND %s ORDER BY exhibitor.%s COLLATE NOCASE", userId, search, column);
                else if (filter == 3)
                    sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN favorite_exhibitor ON favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE %s ORDER BY exhibitor.%s COLLATE NOCASE", userId, search, column);
                else if (filter == 4)
                    sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN favorite_exhibitor ON favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE exhibitor.type&16>0 AND %s ORDER BY exhibitor.%s COLLATE NOCASE", userId, search, column);
                else
                    return exhibitors;
            }
            else
            {
                if (filter == 0)
                    sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN favorite_exhibitor ON favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id ORDER BY exhibitor.%s COLLATE NOCASE", userId, column);
                else if (filter == 1)
                    sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN favorite_exhibitor ON favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE exhibitor.sponsor_level_id>0 ORDER BY exhibitor.%s COLLATE NOCASE", userId, column);
                else if (filter == 2)
                    sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor, favorite_exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id AND favorite_exhibitor.interests=1 ORDER BY exhibitor.%s COLLATE NOCASE", userId, column);
                else if (filter == 3)
                    sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN favorite_exhibitor ON favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id ORDER BY exhibitor.%s COLLATE NOCASE", userId, column);
                else if (filter == 4)
                    sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN favorite_exhibitor ON favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE exhibitor.type&16>0 ORDER BY exhibitor.%s COLLATE NOCASE", userId, column);
                else
                    return exhibitors;
            }
        }
        else
        {
            if (categoryId > 0)
            {
                if (search != null)
                {
                    if (filter == 0)
                        sql = String.format("SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor_category ec, exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE ec.category_id=%d AND ec.exhibitor_id=exhibitor.id AND %s ORDER BY exhibitor.%s COLLATE NOCASE", categoryId, search, column);
                    else if (filter == 1)
                        sql = String.format("SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor_category ec, exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE ec.category_id=%d AND ec.exhibitor_id=exhibitor.id AND exhibitor.sponsor_level_id>0 AND %s ORDER BY exhibitor.%s COLLATE NOCASE", categoryId, search, column);
                    else if (filter == 3)
                        sql = String.format("SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor_category ec, exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE ec.category_id=%d AND ec.exhibitor_id=exhibitor.id AND %s ORDER BY exhibitor.%s COLLATE NOCASE", categoryId, search, column);
                    else if (filter == 4)
                        sql = String.format("SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor_category ec, exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE ec.category_id=%d AND ec.exhibitor_id=exhibitor.id AND exhibitor.type&16>0 AND %s ORDER BY exhibitor.%s COLLATE NOCASE", categoryId, search, column);
                    else
                        return exhibitors;
                }
                else
                {
                    if (filter == 0)
                        sql = String.format("SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor_category ec, exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE ec.category_id=%d AND ec.exhibitor_id=exhibitor.id ORDER BY exhibitor.%s COLLATE NOCASE", categoryId, column);
                    else if (filter == 1)
                        sql = String.format("SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor_category ec, exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE ec.category_id=%d AND ec.exhibitor_id=exhibitor.id AND exhibitor.sponsor_level_id>0 ORDER BY exhibitor.%s COLLATE NOCASE", categoryId, column);
                    else if (filter == 3)
                        sql = String.format("SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor_category ec, exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE ec.category_id=%d AND ec.exhibitor_id=exhibitor.id ORDER BY exhibitor.%s COLLATE NOCASE", categoryId, column);
                    else if (filter == 4)
                        sql = String.format("SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor_category ec, exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE ec.category_id=%d AND ec.exhibitor_id=exhibitor.id AND exhibitor.type&16>0 ORDER BY exhibitor.%s COLLATE NOCASE", categoryId, column);
                    else
                        return exhibitors;
                }
            }
            else if (search != null)
            {
                if (filter == 0)
                    sql = String.format("SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE %s ORDER BY %s COLLATE NOCASE", search, column);
                else if (filter == 1)
                    sql = String.format("SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE exhibitor.sponsor_level_id>0 AND %s ORDER BY exhibitor.%s COLLATE NOCASE", search, column);
                else if (filter == 3)
                    sql = String.format("SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE exhibitor.type&1>0 AND %s ORDER BY %s COLLATE NOCASE", search, column);
                else if (filter == 4)
                    sql = String.format("SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE exhibitor.type&16>0 AND %s ORDER BY exhibitor.%s COLLATE NOCASE", search, column);
                else
                    return exhibitors;
            }
            else
            {
                if (filter == 0)
                    sql = String.format("SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id ORDER BY %s COLLATE NOCASE", column);
                else if (filter == 1)
                    sql = String.format("SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE exhibitor.sponsor_level_id>0 ORDER BY exhibitor.%s COLLATE NOCASE", column);
                else if (filter == 3)
                    sql = String.format("SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE exhibitor.type&1>0 ORDER BY %s COLLATE NOCASE", column);
                else if (filter == 4)
                    sql = String.format("SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE exhibitor.type&16>0 ORDER BY exhibitor.%s COLLATE NOCASE", column);
                else
                    return exhibitors;
            }
        }

        Cursor c = dbUtil.select(sql);
        while (c.moveToNext())
        {
            Exhibitor e = new Exhibitor();
            setExhibitorMapping(c, e, userId);
            exhibitors.add(e);
        }

        c.close();
        return exhibitors;
    }

    public static List<Exhibitor> loadFeaturedExhibitorsForUser(int userId)
    {
        List<Exhibitor> exhibitors = new ArrayList<>();

        if (dbUtil == null || dbUtil.getDb() == null)
            return exhibitors;

        String featureSql = String.format("SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE exhibitor.type&16>0 ORDER BY exhibitor.name COLLATE NOCASE");

        String sql;
        if (userId > 0)
            sql = String.format("SELECT exhibitor.*, favorite_exhibitor.interests, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN favorite_exhibitor ON favorite_exhibitor.user_id=%d AND favorite_exhibitor.exhibitor_id=exhibitor.id LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE exhibitor.type&16>0 ORDER BY exhibitor.name COLLATE NOCASE", userId);
        else
            sql = featureSql;

        Cursor c = dbUtil.select(sql);
        while (c.moveToNext())
        {
            Exhibitor e = new Exhibitor();
            setExhibitorMapping(c, e, userId);
            exhibitors.add(e);
        }

        c.close();
        return exhibitors;
    }

    private static String quoteIdentifier(String name)
    {
        if (name == null)
            return null;
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    public static Exhibitor findExhibitorById(int exhibitorId)
    {
        if (dbUtil == null || dbUtil.getDb() == null)
            return null;

        String sql = "SELECT exhibitor.*, sponsor_level.name 'dname' FROM exhibitor LEFT JOIN sponsor_level on exhibitor.sponsor_level_id=sponsor_level.id WHERE exhibitor.id=" + exhibitorId;

        Cursor c = dbUtil.select(sql);
        Exhibitor e = null;
        if (c.moveToNext())
        {
            e = new Exhibitor();
            setExhibitorMapping(c, e, -1);
        }

        c.close();
        return e;
    }

}
