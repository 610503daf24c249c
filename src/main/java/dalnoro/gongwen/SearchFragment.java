/*
 * Runs the search screen: twelve quick buttons showing saved keys, a SearchView for free queries,
 * and a long-press menu on each button. refreshButtons fills the button slots from
 * FavoriteKeyStore on every onResume, after onCreateView has opened the store; slots 0-3, 4-7 and
 * 8-11 hold keys of type 0, 1 and 2. A tap on a button, or a submitted query, starts
 * ResultActivity with the extras key, completeMatch and type. Buttons take the type from their
 * slot group, while typed queries take both type and match mode from the default shared
 * preferences. Long-pressing a button offers stickKey, unstickKey or removeKey for its key.
 */
package dalnoro.gongwen;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;

public class SearchFragment extends Fragment
        implements View.OnClickListener, View.OnLongClickListener, SearchView.OnQueryTextListener {
    private SearchView searchView;
    /**
     * Index i holds the button with id button(i+1); the slots are non-null only after onCreateView
     * has run.
     */
    private Button[] quickButtons = new Button[12];

    /**
     * Hides every slot first, so slots whose keys were removed stay hidden. View.INVISIBLE keeps
     * the button's space in the layout.
     */
    private void refreshButtons() {
        for (int index = 0; index < this.quickButtons.length; index++)
            this.quickButtons[index].setVisibility(View.INVISIBLE);
        // All three cursors are opened up front, and each one is closed right after its own loop.
        Cursor typeZeroCursor = FavoriteKeyStore.queryKeysByType(0);
        Cursor typeOneCursor = FavoriteKeyStore.queryKeysByType(1);
        Cursor typeTwoCursor = FavoriteKeyStore.queryKeysByType(2);
        // Types 0, 1 and 2 fill the button slots starting at 0, 4 and 8
        if (typeZeroCursor.moveToFirst())
            do {
                if (typeZeroCursor.getPosition() < this.quickButtons.length) {
                    // The column name "key" has to match the FavoriteSearchKeys schema.
                    this.quickButtons[typeZeroCursor.getPosition()].setText(typeZeroCursor.getString(typeZeroCursor.getColumnIndex("key")));
                    // The text set here is what onClick and onLongClick later read back as the
                    // key, so the button text is the only link from a slot to its stored row.
                    this.quickButtons[typeZeroCursor.getPosition()].setVisibility(View.VISIBLE);
                }
            } while (typeZeroCursor.moveToNext());
        typeZeroCursor.close();
        if (typeOneCursor.moveToFirst())
            do {
                if (typeOneCursor.getPosition() < this.quickButtons.length) {
                    // A type 1 row at cursor position 2 lands in slot 2 + 4 = 6, which is the
                    // button with id button7.
                    this.quickButtons[(typeOneCursor.getPosition() + 4)].setText(typeOneCursor.getString(typeOneCursor.getColumnIndex("key")));
                    this.quickButtons[(typeOneCursor.getPosition() + 4)].setVisibility(View.VISIBLE);
                }
            } while (typeOneCursor.moveToNext());
        typeOneCursor.close();
        if (typeTwoCursor.moveToFirst())
            do {
                if (typeTwoCursor.getPosition() < this.quickButtons.length) {
                    // A type 2 row at cursor position 3 lands in slot 3 + 8 = 11, which is
                    // button12.
                    this.quickButtons[(typeTwoCursor.getPosition() + 8)].setText(typeTwoCursor.getString(typeTwoCursor.getColumnIndex("key")));
                    this.quickButtons[(typeTwoCursor.getPosition() + 8)].setVisibility(View.VISIBLE);
                }
            } while (typeTwoCursor.moveToNext());
        typeTwoCursor.close();
        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try {
            writer.flush();
        } catch (IOException ignored) {
        } catch (Throwable t) {
            throw t;
        }
    }

    /**
     * Returns false when completeMatch_switch has never been set. In the code shown, only
     * onQueryTextSubmit calls this, so quick-button taps ignore the preference.
     */
    private boolean isCompleteMatchEnabled() {
        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try {
            writer.flush();
        } catch (IOException ignored) {
        } catch (Throwable t) {
            throw t;
        }
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("completeMatch_switch", false);
    }

    /**
     * The preference stores the type as text: a stored "1" parses to 1, and "0" is used when the
     * key is absent. A non-numeric stored value makes parseInt throw NumberFormatException.
     */
    private int getDefaultSearchType() {
        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try {
            writer.flush();
        } catch (IOException ignored) {
        } catch (Throwable t) {
            throw t;
        }
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("defaultSearchContent_list", "0"));
    }

    /**
     * Sends the same three extras that onQueryTextSubmit builds inline. getActivity() must be
     * non-null, so the fragment has to be attached.
     */
    private void openResult(String key, int type, boolean completeMatch) {
        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try {
            writer.flush();
        } catch (IOException ignored) {
        } catch (Throwable t) {
            throw t;
        }
        Intent intent = new Intent(getActivity().getApplicationContext(), ResultActivity.class);
        intent.putExtra("key", key);
        intent.putExtra("completeMatch", completeMatch);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * Quick-button searches use complete matching only for the one key equal to string resource
     * bv. The key must be non-null, which holds for text read from a button.
     */
    private boolean isFullMatchKey(String key) {
        return key.equals(getResources().getString(R.string.bv));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.aj, container, false);
        for (int i = 0; i < this.quickButtons.length; i++) {
            // Buttons are found by resource name, "button1" to "button12". If a name has no id,
            // getIdentifier returns 0, findViewById then yields null, and setting the listener
            // throws.
            int buttonId = getResources().getIdentifier("button" + (i + 1), "id", getActivity().getPackageName());
            this.quickButtons[i] = view.findViewById(buttonId);
            this.quickButtons[i].setOnClickListener(this);
            this.quickButtons[i].setOnLongClickListener(this);
            // Every slot starts hidden, so an empty slot never shows before onResume runs
            // refreshButtons.
            this.quickButtons[i].setVisibility(View.INVISIBLE);
        }
        this.searchView = view.findViewById(R.id.e2);
        this.searchView.setOnQueryTextListener(this);
        // onResume runs after onCreateView and queries the store through refreshButtons, so the
        // store is opened here first.
        FavoriteKeyStore.openDatabase(getActivity().getApplicationContext());
        this.searchView.setSubmitButtonEnabled(true);
        // Clear the backgrounds of the query and submit areas through SearchView's private fields
        try {
            Class<?> searchViewClass = this.searchView.getClass();
            // mSearchPlate and mSubmitArea are private fields of the platform SearchView. If
            // either is absent, the exception is caught and printed, and the default backgrounds
            // stay.
            Field searchPlateField = searchViewClass.getDeclaredField("mSearchPlate");
            Field submitAreaField = searchViewClass.getDeclaredField("mSubmitArea");
            searchPlateField.setAccessible(true);
            submitAreaField.setAccessible(true);
            ((View) searchPlateField.get(this.searchView)).setBackgroundColor(Color.TRANSPARENT);
            ((View) submitAreaField.get(this.searchView)).setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try {
            writer.flush();
        } catch (IOException ignored) {
        } catch (Throwable t) {
            throw t;
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // stickKey, unstickKey and removeKey from the long-press menu do not refill the buttons,
        // so store changes show up here when the fragment resumes.
        refreshButtons();
        this.searchView.clearFocus();
    }

    @Override
    public void onClick(View view) {
        // Each case reads the key from the clicked button and sets the type by slot group:
        // button1-4 give type 0, button5-8 type 1, and button9-12 type 2.
        switch (view.getId()) {
            case R.id.button1: {
                // Calling findViewById on the clicked button returns the button itself, because a
                // view matches its own id.
                String key = ((Button) view.findViewById(R.id.button1)).getText().toString();
                openResult(key, 0, isFullMatchKey(key));
                break;
            }
            case R.id.button2: {
                String key = ((Button) view.findViewById(R.id.button2)).getText().toString();
                openResult(key, 0, isFullMatchKey(key));
                break;
            }
            case R.id.button3: {
                String key = ((Button) view.findViewById(R.id.button3)).getText().toString();
                openResult(key, 0, isFullMatchKey(key));
                break;
            }
            case R.id.button4: {
                String key = ((Button) view.findViewById(R.id.button4)).getText().toString();
                openResult(key, 0, isFullMatchKey(key));
                break;
            }
            case R.id.button5: {
                String key = ((Button) view.findViewById(R.id.button5)).getText().toString();
                openResult(key, 1, isFullMatchKey(key));
                break;
            }
            case R.id.button6: {
                String key = ((Button) view.findViewById(R.id.button6)).getText().toString();
                openResult(key, 1, isFullMatchKey(key));
                break;
            }
            case R.id.button7: {
                String key = ((Button) view.findViewById(R.id.button7)).getText().toString();
                openResult(key, 1, isFullMatchKey(key));
                break;
            }
            case R.id.button8: {
                String key = ((Button) view.findViewById(R.id.button8)).getText().toString();
                openResult(key, 1, isFullMatchKey(key));
                break;
            }
            case R.id.button9: {
                String key = ((Button) view.findViewById(R.id.button9)).getText().toString();
                openResult(key, 2, isFullMatchKey(key));
                break;
            }
            case R.id.button10: {
                String key = ((Button) view.findViewById(R.id.button10)).getText().toString();
                openResult(key, 2, isFullMatchKey(key));
                break;
            }
            case R.id.button11: {
                String key = ((Button) view.findViewById(R.id.button11)).getText().toString();
                openResult(key, 2, isFullMatchKey(key));
                break;
            }
            case R.id.button12: {
                String key = ((Button) view.findViewById(R.id.button12)).getText().toString();
                openResult(key, 2, isFullMatchKey(key));
                break;
            }
            default:
                break;
        }
        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try {
            writer.flush();
        } catch (IOException ignored) {
        } catch (Throwable t) {
            throw t;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // index picks the slot in quickButtons and type its group; for example, button6 gives
        // index 5 and type 1.
        int index;
        int type;
        switch (view.getId()) {
            case R.id.button1:
                index = 0;
                type = 0;
                break;
            case R.id.button2:
                index = 1;
                type = 0;
                break;
            case R.id.button3:
                index = 2;
                type = 0;
                break;
            case R.id.button4:
                index = 3;
                type = 0;
                break;
            case R.id.button5:
                index = 4;
                type = 1;
                break;
            case R.id.button6:
                index = 5;
                type = 1;
                break;
            case R.id.button7:
                index = 6;
                type = 1;
                break;
            case R.id.button8:
                index = 7;
                type = 1;
                break;
            case R.id.button9:
                type = 2;
                index = 8;
                break;
            case R.id.button10:
                type = 2;
                index = 9;
                break;
            case R.id.button11:
                type = 2;
                index = 10;
                break;
            case R.id.button12:
                type = 2;
                index = 11;
                break;
            default:
                // Only the twelve quick buttons register this listener, so this branch just gives
                // both variables a value.
                index = 0;
                type = 0;
                break;
        }
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.getMenuInflater().inflate(R.menu.b, popupMenu.getMenu());
        // The key is looked up by the button's text and its slot type. It must exist in the store,
        // since the first row is read below.
        Cursor cursor = FavoriteKeyStore.queryKey(this.quickButtons[index].getText().toString(), type);
        // stick is an integer column read back as text. SQLite renders the value 1 as "1", so a
        // stick of 1 shows item ex, and any other value shows item ew.
        cursor.moveToFirst();
        // Show either the stick or the unstick item depending on the key's current state
        if (cursor.getString(cursor.getColumnIndex("stick")).equals("1")) {
            popupMenu.getMenu().findItem(R.id.ew).setVisible(false);
            popupMenu.getMenu().findItem(R.id.ex).setVisible(true);
        } else {
            popupMenu.getMenu().findItem(R.id.ew).setVisible(true);
            popupMenu.getMenu().findItem(R.id.ex).setVisible(false);
        }
        cursor.close();
        // Final copies let the anonymous listener use index and type. The key text itself is read
        // from the button again at the moment a menu item is chosen.
        final int selectedIndex = index;
        final int selectedType = type;
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.ew:
                        // stickKey reports its outcome as a boolean, and each outcome has its own
                        // toast: c9 for true, c_ for false.
                        if (FavoriteKeyStore.stickKey(SearchFragment.this.quickButtons[selectedIndex].getText().toString(), selectedType)) {
                            Toast.makeText(SearchFragment.this.getContext(), R.string.c9, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        Toast.makeText(SearchFragment.this.getContext(), R.string.c_, Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.ex:
                        FavoriteKeyStore.unstickKey(SearchFragment.this.quickButtons[selectedIndex].getText().toString(), selectedType);
                        Toast.makeText(SearchFragment.this.getContext(), R.string.c3, Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.ey:
                        FavoriteKeyStore.removeKey(SearchFragment.this.quickButtons[selectedIndex].getText().toString(), selectedType);
                        // Only this slot is hidden. The other slots keep their places until
                        // refreshButtons lays them out again on the next resume.
                        SearchFragment.this.quickButtons[selectedIndex].setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        popupMenu.show();
        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try {
            writer.flush();
        } catch (IOException ignored) {
        } catch (Throwable t) {
            throw t;
        }
        // Returning true consumes the long press, so no click is delivered for the same press.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Returning true marks the change as handled, so the SearchView does not show suggestions
        // of its own.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Here, unlike quick-button taps, the match mode and the type both come from preferences.
        // Returning true stops the SearchView's default action of launching a search intent.
        Intent intent = new Intent(getActivity().getApplicationContext(), ResultActivity.class);
        intent.putExtra("key", query);
        intent.putExtra("completeMatch", isCompleteMatchEnabled());
        intent.putExtra("type", getDefaultSearchType());
        startActivity(intent);
        return true;
    }
}
