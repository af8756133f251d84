/*
 * Builds a SwipeRecyclerView in a plain activity, with an adapter whose rows are SwipeLayouts
 * holding a content TextView and a 200 px delete TextView. Raw touch events at y = 50 hit the
 * middle of the first 100 px row. swipeThenTapDelete swipes left from near the right edge, lets
 * the row settle, then taps 100 px from the right edge, which is inside the delete button once the
 * row is open. The titles live in the notes list, which the delete button edits.
 */
package com.syteza.notes.main.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The note list's swipe-to-delete: rows as the list adapter builds them (content, then the delete button). */
@RunWith(RobolectricTestRunner.class)
public class SwipeLayoutTest {
    /**
     * A mutable copy, because the delete button removes from it.
     */
    private final List<String> notes = new ArrayList<>(List.of("first", "second"));
    private RecyclerView list;

    private void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new SwipeRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                SwipeLayout row = new SwipeLayout(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                row.addView(new TextView(parent.getContext()));
                TextView delete = new TextView(parent.getContext());
                row.addView(delete, new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.MATCH_PARENT));
                RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(row) { };
                delete.setOnClickListener(v -> {
                    // The holder's position is read at click time, so the note now bound to this
                    // row is the one removed.
                    notes.remove(holder.getBindingAdapterPosition());
                    notifyItemRemoved(holder.getBindingAdapterPosition());
                });
                return holder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) ((ViewGroup) holder.itemView).getChildAt(0)).setText(notes.get(position));
            }

            @Override
            public int getItemCount() {
                return notes.size();
            }
        });
        activity.setContentView(list);
        // Runs layout so the rows exist and the list has a width before any touch.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, 50, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
    }

    private void swipeThenTapDelete(float distance) {
        int right = list.getWidth();
        // The swipe starts 10 px in from the right edge and moves left in two steps.
        touch(MotionEvent.ACTION_DOWN, right - 10);
        touch(MotionEvent.ACTION_MOVE, right - 10 - distance / 2);
        touch(MotionEvent.ACTION_MOVE, right - 10 - distance);
        touch(MotionEvent.ACTION_UP, right - 10 - distance);
        // 500 ms of looper time lets the row finish opening or springing back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        touch(MotionEvent.ACTION_DOWN, right - 100);
        touch(MotionEvent.ACTION_UP, right - 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void aShortSwipeSpringsBackAndAFullOneLetsDeleteRemoveTheNote() {
        setUp();
        swipeThenTapDelete(60); // under half the button: the row closes again, the tap hits the note
        assertEquals(List.of("first", "second"), notes);
        // A scroll offset of 0 on the first row shows it closed again.
        assertEquals(0, list.getChildAt(0).getScrollX());

        // 180 px is past half of the 200 px button, so the row stays open. The tap 100 px from the
        // edge then lands on delete and removes "first".
        swipeThenTapDelete(180);
        assertEquals(List.of("second"), notes);
    }
}
