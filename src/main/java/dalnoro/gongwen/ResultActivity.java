/*
 * Shows search results for a query passed in the launching intent, in three tabs of grouped words,
 * phrases and sourced sentences read from a raw text resource. onCreate reads the query, tab type
 * and match mode, loads every entry, filters by keyword, and builds the adapter for the current
 * tab. Choosing a tab repeats the filter and adapter steps. The fields tabType, keywords,
 * completeMatch and hasMatches carry state between these steps, and hasMatches decides which
 * snackbars appear. The options menu toggles whether the query is a favorite for the current tab,
 * with an undo action, and shares a screenshot.
 */
package dalnoro.gongwen;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself on the TabLayout in onCreate, so tab changes arrive at onTabSelected.
 */
public class ResultActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener,
        View.OnClickListener {

    /**
     * Holds the last snackbar made here, so refreshAdapter can dismiss it and the scroll listener
     * can see whether one is still shown.
     */
    private Snackbar snackbar;
    private RecyclerView recyclerView;
    private MenuItem favoriteMenuItem;

    private String query;
    /**
     * When true, a keyword must equal a tag. When false, a tag only has to occur inside the
     * keyword. Set from the launching intent.
     */
    public boolean completeMatch = false;
    /**
     * Whether the query is saved as a favorite for tab types 0, 1 and 2, indexed by tabType.
     * Filled from FavoriteKeyStore in onCreate and flipped by the favorite menu item.
     */
    public boolean[] tabIsFavorite = {false, false, false};
    /**
     * Current tab: 0 grouped words, 1 phrases, 2 sourced sentences. It picks the array
     * filterResults scans, the adapter refreshAdapter builds, and the tab it selects.
     */
    public int tabType = 0;
    /**
     * The query split on spaces. An entry is kept only when every keyword is matched.
     */
    public String[] keywords;

    /**
     * Every entry from the raw resource, built by loadResults. Filtering reads these arrays but
     * never changes them.
     */
    private SearchGroup[] groupResults;
    private PhraseEntry[] itemResults;
    private SourcedEntry[] detailResults;

    /**
     * Per-tab results, cleared and refilled by each filterResults call. The adapters are built
     * over these lists.
     */
    private List<SearchGroup> filteredGroups = new ArrayList<>();
    private List<PhraseEntry> filteredItems = new ArrayList<>();
    private List<SourcedEntry> filteredDetails = new ArrayList<>();

    /**
     * False when the last filter found nothing and a random fallback entry is shown instead. It
     * gates the favorite toggle, the no-match snackbar and the end-of-list snackbar.
     */
    public boolean hasMatches;

    //region 读取素材
    /**
     * Reads res/raw/material: one entry a line, fields split on "|", tags on spaces. "G" starts a
     * group (title, subtitle, date) and "I" adds an item to it; "P" is a phrase; "S" a sourced
     * sentence (text, source). The category is the entry's tab type.
     */
    public void loadResults() {
        // Entries are gathered in lists because their count is unknown until the resource has been
        // read to the end.
        List<SearchGroup> groups = new ArrayList<>();
        List<PhraseEntry> items = new ArrayList<>();
        List<SourcedEntry> details = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                getResources().openRawResource(R.raw.material), StandardCharsets.UTF_8))) {
            String line;
            // A line whose first field matches no case, such as an empty line, is skipped. A line
            // with too few fields for its case throws ArrayIndexOutOfBoundsException, which the
            // IOException catch does not handle.
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split("\\|");
                switch (fields[0]) {
                    case "G":
                        groups.add(new SearchGroup(fields[1], fields[2], fields[3],
                                new ArrayList<WordEntry>()));
                        break;
                    case "I":
                        groups.get(groups.size() - 1).items
                                .add(new WordEntry(fields[1], fields[2].split(" "), 0));
                        break;
                    case "P":
                        items.add(new PhraseEntry(fields[1], fields[2].split(" "), 1));
                        break;
                    case "S":
                        details.add(new SourcedEntry(fields[1], fields[2], fields[3].split(" "), 2));
                        break;
                }
            }
        } catch (IOException e) {
            // On a read error the entries read so far are kept, because the arrays below are built
            // after the catch.
            e.printStackTrace();
        }
        groupResults = groups.toArray(new SearchGroup[0]);
        itemResults = items.toArray(new PhraseEntry[0]);
        detailResults = details.toArray(new SourcedEntry[0]);
    }
    //endregion

    //region 过滤结果
    public void filterResults() {
        // All three lists are cleared, but only the one for tabType is refilled below.
        filteredGroups.clear();
        filteredItems.clear();
        filteredDetails.clear();
        int groupCount = groupResults.length;
        int itemCount = itemResults.length;
        int detailCount = detailResults.length;
        int keywordCount = keywords.length;
        // Tab 0 keeps only groups with at least one item whose tags match every keyword. Each such
        // group is copied with only its matching items, so groupResults is left as it was.
        if (tabType == 0) {
            for (int i = 0; i < groupCount; i++) {
                List<WordEntry> matchingItems = new ArrayList<>();
                int size = groupResults[i].items.size();
                for (int j = 0; j < size; j++) {
                    int matchedKeyword = 0;
                    // Counts how many keywords hit at least one tag of this item. Setting y past
                    // the end stops the tag scan after the first hit, so each keyword adds at most
                    // one.
                    for (int x = 0; x < keywordCount; x++) {
                        int tagCount = groupResults[i].items.get(j).tags.length;
                        for (int y = 0; y < tagCount; y++) {
                            if (completeMatch) {
                                if (keywords[x]
                                        .equals(groupResults[i].items.get(j).tags[y])) {
                                    matchedKeyword++;
                                    y = groupResults[i].items.get(j).tags.length;
                                }
                            } else {
                                // Partial mode tests whether the tag occurs inside the keyword.
                                // Keyword "budgets" matches tag "budget", while keyword "bud" does
                                // not.
                                if (keywords[x]
                                        .contains(groupResults[i].items.get(j).tags[y])) {
                                    matchedKeyword++;
                                    y = groupResults[i].items.get(j).tags.length;
                                }
                            }
                        }
                    }
                    // Since each keyword adds at most one, this means all keywords matched. With
                    // keywords [a, b] and tags [a], the count is 1 and the item is dropped.
                    if (matchedKeyword >= keywords.length) {
                        matchingItems.add(groupResults[i].items.get(j));
                    }
                }
                if (matchingItems.size() > 0) {
                    SearchGroup g = new SearchGroup(groupResults[i].title,
                            groupResults[i].subtitle, groupResults[i].date, matchingItems);
                    filteredGroups.add(g);
                }
            }
            // With no match, one group picked with Math.random is added instead and hasMatches is
            // cleared.
            if (filteredGroups.size() < 1) {
                hasMatches = false;
                filteredGroups.add(groupResults[(int) Math.round(Math.random() * 79)]);
            } else {
                hasMatches = true;
            }
        } else if (tabType == 1) {
            // Tab 1 applies the same tag rule to each phrase. A keyword with no tag hit can still
            // count when the phrase text contains it.
            for (int i = 0; i < itemCount; i++) {
                int matchedKeyword = 0;
                for (int x = 0; x < keywordCount; x++) {
                    boolean hit = false;
                    for (int y = 0; y < itemResults[i].tags.length; y++) {
                        if (completeMatch) {
                            if (keywords[x].equals(itemResults[i].tags[y])) {
                                hit = true;
                                matchedKeyword++;
                                y = itemResults[i].tags.length;
                            }
                        } else {
                            if (keywords[x].contains(itemResults[i].tags[y])) {
                                hit = true;
                                matchedKeyword++;
                                y = itemResults[i].tags.length;
                            }
                        }
                    }
                    // The text is checked only after the tag scan misses, so a keyword counts once
                    // even when it appears in both a tag and the text.
                    if (!hit) {
                        if (itemResults[i].text.contains(keywords[x])) {
                            matchedKeyword++;
                        }
                    }
                }
                if (matchedKeyword >= keywords.length) {
                    filteredItems.add(itemResults[i]);
                }
            }
            if (filteredItems.size() < 1) {
                hasMatches = false;
                filteredItems.add(itemResults[(int) Math.round(Math.random() * 392)]);
            } else {
                hasMatches = true;
            }
        } else if (tabType == 2) {
            // Tab 2 matches like tab 1, but the sentence's source is checked alongside its text as
            // a further fallback.
            for (int i = 0; i < detailCount; i++) {
                int matchedKeyword = 0;
                for (int x = 0; x < keywordCount; x++) {
                    boolean hit = false;
                    for (int y = 0; y < detailResults[i].tags.length; y++) {
                        if (completeMatch) {
                            if (keywords[x].equals(detailResults[i].tags[y])) {
                                hit = true;
                                matchedKeyword++;
                                y = detailResults[i].tags.length;
                            }
                        } else {
                            if (keywords[x].contains(detailResults[i].tags[y])) {
                                hit = true;
                                matchedKeyword++;
                                y = detailResults[i].tags.length;
                            }
                        }
                    }
                    if (!hit) {
                        if (detailResults[i].text.contains(keywords[x]) ||
                                detailResults[i].source.contains(keywords[x])) {
                            matchedKeyword++;
                        }
                    }
                }
                if (matchedKeyword >= keywordCount) {
                    filteredDetails.add(detailResults[i]);
                }
            }
            // Same random fallback as the other tabs: one entry is added and hasMatches is
            // cleared.
            if (filteredDetails.size() < 1) {
                hasMatches = false;
                filteredDetails.add(
                        detailResults[(int) Math.round(Math.random() * 39)]);
            } else {
                hasMatches = true;
            }
        }
        // Wraps System.out and flushes it, ignoring any IOException. The same step ends several
        // methods below.
        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try {
            writer.flush();
        } catch (IOException e) {
        }
    }
    //endregion

    //region 刷新RecyclerView
    public void refreshAdapter() {
        // A new adapter is built over the filtered list on every call, so the RecyclerView always
        // shows the latest filterResults output.
        if (tabType == 0) {
            SectionAdapter sectionAdapter = new SectionAdapter(filteredGroups);
            // After setting the adapter, the matching tab is selected. If that tab was not already
            // selected, TabLayout calls onTabSelected, which filters and refreshes once more. If
            // it was, only onTabReselected runs.
            recyclerView.setAdapter(sectionAdapter);
            ((TabLayout) findViewById(R.id.d8)).getTabAt(0).select();
        } else if (tabType == 1) {
            BulletAdapter bulletAdapter = new BulletAdapter(filteredItems);
            recyclerView.setAdapter(bulletAdapter);
            ((TabLayout) findViewById(R.id.d8)).getTabAt(1).select();
        } else if (tabType == 2) {
            PairAdapter pairAdapter = new PairAdapter(filteredDetails);
            recyclerView.setAdapter(pairAdapter);
            ((TabLayout) findViewById(R.id.d8)).getTabAt(2).select();
        }
        // No matches: an indefinite snackbar stays until dismissed, with a different message for
        // partial and complete mode. Both actions open the same web search.
        if (!hasMatches) {
            if (!completeMatch) {
                snackbar = Snackbar
                        .make(findViewById(R.id.db),
                                R.string.c7,
                                Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.a_, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The whole query, not the split keywords, is URL-encoded into the
                                // search address and passed to WebViewActivity under the "url"
                                // extra.
                                String baiduUrl = "https://www.baidu.com/s?wd=" + Uri.encode(query);
                                Intent intent = new Intent(ResultActivity.this, WebViewActivity.class);
                                intent.putExtra("url", baiduUrl);
                                startActivity(intent);
                            }
                        });
                snackbar.show();
            } else {
                snackbar = Snackbar
                        .make(findViewById(R.id.db),
                                R.string.c8,
                                Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.a_, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String baiduUrl = "https://www.baidu.com/s?wd=" + Uri.encode(query);
                                Intent intent = new Intent(ResultActivity.this, WebViewActivity.class);
                                intent.putExtra("url", baiduUrl);
                                startActivity(intent);
                            }
                        });
                snackbar.show();
            }
        } else {
            // With matches, a snackbar left from an earlier empty result is dismissed. The null
            // check covers calls made before any snackbar exists.
            if (snackbar != null) {
                if (snackbar.isShown()) {
                    snackbar.dismiss();
                }
            }
        }
        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try {
            writer.flush();
        } catch (IOException e) {
        }
    }
    //endregion

    //region onCreate方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a1);
        Intent searchIntent = getIntent();
        query = searchIntent.getStringExtra("key");
        // Keywords are split on runs of spaces. The "key" extra must be present, since
        // getStringExtra returns null when it is missing.
        keywords = query.trim().split(" +");
        // When the extras are missing, tab type defaults to 0 and match mode to partial.
        tabType = searchIntent.getIntExtra("type", 0);
        completeMatch = searchIntent.getBooleanExtra("completeMatch", false);
        TabLayout tabLayout = findViewById(R.id.d8);
        // The listener is added before refreshAdapter selects a tab, so that selection can reach
        // onTabSelected.
        tabLayout.addOnTabSelectedListener(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The snackbars in this class are anchored to this RecyclerView.
        recyclerView = findViewById(R.id.db);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                recyclerView.getContext(), linearLayoutManager.getOrientation());
        dividerItemDecoration
                .setDrawable(ContextCompat.getDrawable(this, R.drawable.an));
        recyclerView.addItemDecoration(dividerItemDecoration);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Scrolling has stopped and the list cannot move further down, so the user is at
                // the end. With real matches, a short snackbar offers a web search.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!recyclerView.canScrollVertically(1)) {
                        if (hasMatches) {
                            // Skipped while a snackbar is still shown, so repeated scroll stops do
                            // not replace it.
                            if (snackbar == null || !snackbar.isShown()) {
                                snackbar = Snackbar
                                        .make(findViewById(R.id.db),
                                                R.string.bt,
                                                Snackbar.LENGTH_SHORT)
                                        .setAction(R.string.a_, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                String baiduUrl = "https://www.baidu.com/s?wd=" + Uri.encode(query);
                                                Intent intent = new Intent(ResultActivity.this, WebViewActivity.class);
                                                intent.putExtra("url", baiduUrl);
                                                startActivity(intent);
                                            }
                                        });
                                snackbar.show();
                            }
                        }
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

        });

        // One query per tab type. A non-empty cursor means the query is already a favorite for
        // that tab. Each cursor is closed once it has been counted.
        Cursor cursor0 = FavoriteKeyStore.queryKey(query, 0);
        Cursor cursor1 = FavoriteKeyStore.queryKey(query, 1);
        Cursor cursor2 = FavoriteKeyStore.queryKey(query, 2);
        tabIsFavorite[0] = cursor0.getCount() > 0;
        tabIsFavorite[1] = cursor1.getCount() > 0;
        tabIsFavorite[2] = cursor2.getCount() > 0;
        cursor0.close();
        cursor1.close();
        cursor2.close();

        // The order matters: filterResults reads the arrays loadResults builds, and refreshAdapter
        // needs the filtered lists, hasMatches and the RecyclerView set up above.
        loadResults();

        filterResults();

        refreshAdapter();

        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try {
            writer.flush();
        } catch (IOException e) {
        }
    }
    //endregion

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.d, menu);
        // Kept so updateFavoriteMenuItem can change the icon and title later, after tab switches
        // and undo.
        favoriteMenuItem = menu.findItem(R.id.f3);
        updateFavoriteMenuItem();
        return true;
    }

    /**
     * Shows the favorite state of the current tab. onTabSelected can run before
     * onCreateOptionsMenu has made the item.
     */
    public void updateFavoriteMenuItem() {
        if (favoriteMenuItem == null) {
            return;
        }
        if (tabIsFavorite[tabType]) {
            favoriteMenuItem.setIcon(R.drawable.b0);
            favoriteMenuItem.setTitle(R.string.cf);
        } else {
            favoriteMenuItem.setIcon(R.drawable.b1);
            favoriteMenuItem.setTitle(R.string.cg);
        }
    }

    //region 选项菜单功能
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.f3:
                // Favorites can be toggled only when the current tab has real matches. Otherwise a
                // toast is shown and nothing is stored.
                if (hasMatches) {
                    if (tabIsFavorite[tabType]) {
                        // Removal updates the store, the menu item and tabIsFavorite directly,
                        // with no undo.
                        FavoriteKeyStore.removeKey(query, tabType);
                        item.setIcon(R.drawable.b1);
                        item.setTitle(R.string.cg);
                        Toast.makeText(this, R.string.c2, Toast.LENGTH_SHORT)
                                .show();
                        tabIsFavorite[tabType] = false;
                    } else {
                        FavoriteKeyStore.addKey(query,
                                tabType);
                        // The tab is captured now so that undo removes the key for the tab it was
                        // added on, even if the user switches tabs first.
                        final int favoriteType = tabType;
                        item.setIcon(R.drawable.b0);
                        item.setTitle(R.string.cf);
                        Snackbar.make(findViewById(R.id.db),
                                R.string.c6,
                                Snackbar.LENGTH_LONG)
                                .setAction(R.string.br, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The flag is cleared only when removeKey reports success.
                                        // updateFavoriteMenuItem then redraws the item for
                                        // whichever tab is now current.
                                        if(FavoriteKeyStore.removeKey(query, favoriteType)) {
                                            tabIsFavorite[favoriteType] = false;
                                            updateFavoriteMenuItem();
                                            Toast.makeText(view.getContext(), R.string.c9, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(view.getContext(), R.string.c_, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }).show();
                        // Set right after show(). An undo tap is handled later on the UI thread,
                        // so it sees this value.
                        tabIsFavorite[tabType] = true;
                    }
                } else {
                    Toast.makeText(this, R.string.c4, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.f2:
                // Saves a screenshot and shares its file through ACTION_SEND as an image. The
                // chooser opens only when some activity can handle the send.
                String path = ScreenshotUtil.saveScreenshot(this);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                intent.setType("image/*");
                Intent chooser = Intent.createChooser(intent, getResources().getString(R.string.ci));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(chooser);
                }
                break;
            default:
                // Other items go to the superclass after the same System.out flush.
                OutputStreamWriter writer = new OutputStreamWriter(System.out);
                try {
                    writer.flush();
                } catch (IOException e) {
                }
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
    //endregion

    //region Click事件
    @Override
    public void onClick(View view) {
    }
    //endregion

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // A tab is identified by comparing its shown text with three string resources. A tab whose
        // text matches none leaves tabType and the list unchanged. Each branch re-filters,
        // rebuilds the adapter and updates the favorite item for the new tab.
        if (tab.getText().toString().equals(getResources().getString(R.string.ad))) {
            tabType = 0;
            filterResults();
            refreshAdapter();
            updateFavoriteMenuItem();
        } else if (tab.getText().toString().equals(getResources().getString(R.string.ab))) {
            tabType = 1;
            filterResults();
            refreshAdapter();
            updateFavoriteMenuItem();
        } else if (tab.getText().toString().equals(getResources().getString(R.string.ac))) {
            tabType = 2;
            filterResults();
            refreshAdapter();
            updateFavoriteMenuItem();
        }
        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try {
            writer.flush();
        } catch (IOException e) {
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Doing nothing here means refreshAdapter's select of the already-current tab triggers no
     * further refresh.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

}
