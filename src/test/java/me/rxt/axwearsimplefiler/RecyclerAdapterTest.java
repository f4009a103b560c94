/*
 * Checks, under Robolectric, that RecyclerAdapter turns each of its three card kinds into a row of
 * a measured and laid-out RecyclerView. Picture cards must show their title, content and picture
 * resource; action cards their two texts and an icon whose click runs the given listener; empty
 * cards only a minimum height. Last, one picture holder is bound twice in a row to check that
 * binding fully resets the icon.
 */
package me.rxt.axwearsimplefiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecyclerAdapterTest {

    @Test
    public void bindsPictureActionAndEmptyCards() {
        // A one-element array lets the lambda record the click, since a lambda can only capture
        // effectively final locals.
        boolean[] clicked = {false};
        List<RecyclerAdapter.CardInfo> cards = new ArrayList<>();
        cards.add(new RecyclerAdapter.CardInfoPicture("Title", "Content", R.mipmap.ic_image, R.mipmap.ic_open));
        cards.add(new RecyclerAdapter.CardInfoAction("Main", "Sub", R.mipmap.ic_pdf, v -> clicked[0] = true));
        cards.add(new RecyclerAdapter.CardInfoEmpty(123));
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(new RecyclerAdapter(cards));
        // The exact 480 by 2000 size lets layout attach all three rows, so getChildAt(0), (1) and
        // (2) reach the cards in list order.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);

        View picture = list.getChildAt(0);
        assertEquals("Title", ((TextView) picture.findViewById(R.id.title)).getText().toString());
        assertEquals("Content", ((TextView) picture.findViewById(R.id.content)).getText().toString());
        ImageView image = picture.findViewById(R.id.picture);
        // Robolectric's drawable shadow records the resource id the drawable was loaded from,
        // which proves which picture was bound.
        assertEquals(R.mipmap.ic_image, shadowOf(image.getDrawable()).getCreatedFromResId());

        View action = list.getChildAt(1);
        assertEquals("Main", ((TextView) action.findViewById(R.id.mainText)).getText().toString());
        assertEquals("Sub", ((TextView) action.findViewById(R.id.subText)).getText().toString());
        ImageView icon = action.findViewById(R.id.icon);
        assertEquals(R.mipmap.ic_pdf, shadowOf(icon.getDrawable()).getCreatedFromResId());
        icon.performClick();
        assertTrue(clicked[0]);

        // The empty card's number, 123, becomes the minimum height of its view.
        assertEquals(123, list.getChildAt(2).findViewById(R.id.view).getMinimumHeight());

        // a picture holder reused from a card without an icon shows the next card's icon
        cards.add(0, new RecyclerAdapter.CardInfoPicture("No icon", null, 0, 0));
        RecyclerAdapter adapter = (RecyclerAdapter) list.getAdapter();
        // A holder made outside the list is bound only by the calls below, so nothing else rebinds
        // it in between.
        RecyclerAdapter.ViewHolder holder = adapter.createViewHolder(list, RecyclerAdapter.CardInfo.VIEW_TYPE_PICTURE);
        adapter.bindViewHolder(holder, 0);
        // After the insert, position 1 holds the "Title" card, whose icon is R.mipmap.ic_open.
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.icon).getVisibility());
    }
}
