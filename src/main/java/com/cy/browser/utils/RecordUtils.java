package com.cy.browser.utils;

import com.cy.browser.database.AdBlockDao;
import com.tormetra.publiccode.entity.UrlEntity;

import java.util.ArrayList;

/**
 * Sort keys (orderby) of bookmarks and folders. Lists show the highest orderby first.
 */
public class RecordUtils {

    /**
     * The key that puts a newly saved bookmark first in its folder; 0 when the folder is empty.
     */
    public static long calculateOrderby(UrlEntity urlEntity, AdBlockDao dao) {
        ArrayList<UrlEntity> list = dao.getUrlsByParentId(urlEntity.getParentfileid());
        if (list.isEmpty()) {
            return 0;
        }
        return maxOrder(list) + 1;
    }

    /**
     * The key for moving an item of the folder to the top (type 1, or 3 for a new folder) or to
     * the bottom (type 2); -1 when the folder is empty.
     */
    public static long computeOrder(AdBlockDao dao, int type, long parentId) {
        ArrayList<UrlEntity> list = dao.getUrlsByParentId(parentId);
        if (list.isEmpty()) {
            return -1;
        }
        if (type == 2) {
            long min = list.get(0).getOrderby();
            for (UrlEntity entity : list) {
                min = Math.min(min, entity.getOrderby());
            }
            return min - 1;
        }
        return maxOrder(list) + 1;
    }

    /**
     * Saves a drag from one list position to another: the folder is read in its shown order, the
     * item is moved, and every item gets a key by its new position.
     */
    public static void updateOrder(int fromPosition, int toPosition, AdBlockDao dao, long parentId) {
        ArrayList<UrlEntity> list = dao.getUrlsByParentId(parentId);
        if (fromPosition >= list.size() || toPosition >= list.size()) {
            return;
        }
        UrlEntity moved = list.remove(fromPosition);
        list.add(toPosition, moved);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            list.get(i).setOrderby(size - i);
        }
        dao.updateOrderBy(list);
    }

    private static long maxOrder(ArrayList<UrlEntity> list) {
        long max = list.get(0).getOrderby();
        for (UrlEntity entity : list) {
            max = Math.max(max, entity.getOrderby());
        }
        return max;
    }
}
