package com.ralnozo.sjtvim.sjtv.information;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Waiting for the app's worker threads, and reading what a screen shows, in the news-area tests. */
public final class Screen {

    /** Runs the main looper while the worker threads go on, until done holds (at most seconds). */
    public static void until(String what, BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("waited " + seconds + " s for: " + what);
    }

    public static Intent nextStarted(int seconds) throws InterruptedException {
        Intent[] next = new Intent[1];
        until("a screen to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null, seconds);
        return next[0];
    }

    /** The home screen's tab opened by button: the page that holds marker and not without (0: any). */
    public static View homeTab(Activity main, int button, int marker, int without) {
        main.findViewById(button).performClick();
        ViewPager tabs = main.findViewById(R.id.pager);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View page = tabs.getChildAt(i);
            if (page.findViewById(marker) != null && (without == 0 || page.findViewById(without) == null)) {
                return page;
            }
        }
        throw new AssertionError("no such tab");
    }

    /** The texts of the visible TextViews under view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** A list row as the list shows it: made and bound by the list's adapter. */
    public static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    public static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
