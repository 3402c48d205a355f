/*
 * Checks, under Robolectric, that the category adapter clears a recycled row's icon. The first
 * category has an icon name and the second an empty one, so reusing the first row's view for the
 * second must leave its ImageView without a drawable.
 */
package com.solnovik.confpal.c;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ImageView;

import com.solnovik.confpal.c.model.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Category rows with their icons. */
@RunWith(RobolectricTestRunner.class)
public class GroupWithImgAdapterTest {

    /**
     * Builds a category with only the two fields the adapter reads set.
     */
    private static Category category(String name, String icon) {
        Category c = new Category();
        c.setDname(name);
        c.setIcon(icon);
        return c;
    }

    @Test
    public void aRecycledRowDropsTheOldIcon() {
        GroupWithImgAdapter adapter = new GroupWithImgAdapter(AppHarness.app(),
                List.of(category("Talks", "notification_icon"), category("Other", "")));
        View row = adapter.getView(0, null, null);
        ImageView icon = row.findViewById(R.id.groupItemLeftIV);
        assertNotNull(icon.getDrawable());
        adapter.getView(1, row, null);
        assertNull(icon.getDrawable());
    }
}
