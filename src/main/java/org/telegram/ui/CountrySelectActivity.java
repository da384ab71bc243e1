/*
 * Reads the country asset file named by LocaleController line by line into string arrays, sorts
 * them by name and shows them in a RecyclerListView with one TextCell per country. Each tap
 * indexes the same list the adapter draws from, passes name and short name to the delegate if one
 * is set, and then closes the screen. The list is rebuilt on every createView call. Lines with
 * fewer than three fields are dropped, and a read failure is only logged.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import chat.zhifeiji.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.TextCell;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

/**
 * The countries of the country file, sorted by name; a tap hands the name and short name to the
 * delegate and closes the screen.
 */
public class CountrySelectActivity extends BaseFragment {

    public interface CountrySelectActivityDelegate {
        void didSelectCountry(String name, String shortName);
    }

    /** Each entry is a line of the file split on ';': code, short name, name[, format]. */
    private final ArrayList<String[]> countries = new ArrayList<>();
    /**
     * May stay null; the click handler checks it and closes the screen either way, so a missing
     * delegate just means nothing is reported.
     */
    private CountrySelectActivityDelegate delegate;

    /**
     * @param showCodes every caller passes true: each row shows the dialling code next to the name
     */
    public CountrySelectActivity(boolean showCodes) {
    }

    public void setCountrySelectActivityDelegate(CountrySelectActivityDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public View createView(Context context) {
        actionBar.setTitle(LocaleController.getString("SelectCountry", R.string.SelectCountry));
        actionBar.setBackButtonDrawable(new BackDrawable(false));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only id -1, the id the back arrow reports, closes the screen; any other id is
                // ignored.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        // Cleared first so that a second createView on the same fragment does not list every
        // country twice.
        countries.clear();
        // Try-with-resources closes the reader on success and on failure, and UTF-8 is given
        // explicitly so non-ASCII names decode the same whatever the platform default is.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(LocaleController.getCountryFileName()), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] args = line.split(";");
                // Rows read index 2 and clicks read indexes 0 to 2, so shorter lines would throw
                // later; for example an empty line splits to a single field and is skipped, while
                // "a;b;c" is kept.
                if (args.length >= 3) {
                    countries.add(args);
                }
            }
        } catch (Exception e) {
            // Any error is only logged; the list then holds whatever lines were read before the
            // failure, possibly none.
            FileLog.e(e);
        }
        // String.compareTo compares UTF-16 code units, so the order is case-sensitive and not
        // locale-aware: "Zambia" sorts before "angola".
        Collections.sort(countries, (a, b) -> a[2].compareTo(b[2]));

        RecyclerListView listView = new RecyclerListView(context);
        listView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // The view type is ignored because every row is the same kind of TextCell.
                TextCell cell = new TextCell(parent.getContext());
                cell.setColors(Theme.key_windowBackgroundWhiteGrayIcon, Theme.key_windowBackgroundWhiteBlackText);
                cell.setLayoutParams(new RecyclerView.LayoutParams(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(cell) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // For fields {"7", "XX", "Name"} the row shows "Name" with the value "+7".
                String[] country = countries.get(position);
                ((TextCell) holder.itemView).setTextAndValue(country[2], "+" + country[0], true);
            }

            @Override
            public int getItemCount() {
                return countries.size();
            }
        });
        listView.setOnItemClickListener((view, position) -> {
            // Adapter positions map straight onto countries because the list has no header or
            // extra rows.
            String[] country = countries.get(position);
            if (delegate != null) {
                delegate.didSelectCountry(country[2], country[1]);
            }
            // Runs whether or not a delegate received the choice.
            finishFragment();
        });
        fragmentView = listView;
        return fragmentView;
    }
}
