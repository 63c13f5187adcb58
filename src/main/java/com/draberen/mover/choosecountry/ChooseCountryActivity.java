/*
 * Lets the user pick a country from a list built from the countries_name_code string array, and
 * returns the choice to the caller through finishWithCountry. The list is sorted, and each Country
 * gets its index and a header flag. It is shown in a PinnedHeaderListView, with a LetterListView
 * for jumping to a letter. Tapping the search box calls enterSearch, which slides the screen up
 * over the title bar, narrows the search bar and dims the list; exitSearch reverses this, and the
 * searching flag tracks which mode is on. filterCountries and filterByInitials pick matches from
 * the same countries list, and setSearchAdapter shows them in a separate ListView.
 */
package com.draberen.mover.choosecountry;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draberen.mover.R;
import com.draberen.mover.util.CloudSyncCommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChooseCountryActivity extends Activity {

    ImageView listBackground;
    private TextView titleView;
    private Button backButton;
    private Button cancelButton;
    private View titleBar;
    private ImageView titleShadow;
    ImageView searchBarShadow;
    PinnedHeaderListView countryListView;
    private ListView searchResultList;
    private PinnedCountryAdapter countryAdapter;
    RelativeLayout screenLayout;
    private RelativeLayout sectionLayout;
    LinearLayout searchBarLayout;
    LetterListView letterListView;
    private int screenWidth;
    /**
     * One set is reused for every entry into search; its listener and animators are attached only
     * the first time enterSearch runs.
     */
    AnimatorSet searchAnimator;
    /**
     * True from the moment enterSearch queues its animation until exitSearch; onBackPressed uses
     * it to leave search before leaving the screen.
     */
    boolean searching;
    /**
     * Main-thread handler used to defer animation starts, and to defer the exit until after the
     * keyboard has been asked to hide.
     */
    Handler handler = new Handler();
    TextView clearTextView;
    TextView cancelSearchView;
    EditText searchEdit;
    private ConfigReceiver configReceiver;
    SearchTask searchTask;
    private Country selectedCountry;
    /**
     * Filled once in initViews and set to null in onDestroy, so the lookup and filter methods only
     * work while the activity is alive.
     */
    private List<Country> countries = new ArrayList<Country>();
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.search_key :
                    enterSearch();
                    break;
                case R.id.clear_text:
                    searchEdit.setText("");
                    letterListView.setVisibility(View.GONE);
                    break;
                case R.id.cancel_search:
                    hideKeyboard(searchEdit);
                    // The exit runs 100 ms later, giving the soft keyboard time to start hiding
                    // before the panel animates back.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            exitSearch();
                        }

                    }, 100);
                    break;
                // Tapping the dimmed layer over the list leaves search the same way as the cancel
                // button.
                case R.id.list_background:
                    hideKeyboard(searchEdit);
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            exitSearch();
                        }

                    }, 100);
                    break;
                case R.id.back:
                    // Backing out returns a null country.
                    finishWithCountry(null);
                    break;
            }

        }
    };

    private AdapterView.OnItemClickListener itemClickListener =
            new CountryItemClickListener(this);
    private TextWatcher textWatcher = new SearchTextWatcher(this);

    /**
     * 方法描述：判断是否是拼音首字母模糊查询
     * 
     * @param country
     * @param findTxt
     * @return boolean
     */
    public static boolean matchesPinyinInitials(Country country, String findTxt) {
        // sortKey is split on single spaces into one char array per syllable; the 10-wide rows are
        // replaced by those arrays, so each row is as long as its syllable.
        char[][] shortPinyin = new char[country.sortKey.split(" ").length][10];
        for (int i = 0; i < country.sortKey.split(" ").length; i++) {
            shortPinyin[i] = country.sortKey.split(" ")[i].toCharArray();
        }
        char[] findChars = findTxt.toCharArray();
        // lastFindIndex is the next query char to match, lastShortPinyinIndex the current
        // syllable, and horizontal the next char within it. Trace: sortKey "ZHONG GUO" and query
        // "ZG": Z matches row 0, G fails against H, row 1 starts with G, so both chars are used
        // and the result is true; "ZHG" also matches by consuming Z and H from row 0 first.
        int lastFindIndex = 0;
        int lastShortPinyinIndex = 0;
        int vertical = shortPinyin.length;// 获取列数
        int horizontal = 0;
        boolean matches = false;
        while (lastFindIndex < findChars.length && vertical > lastShortPinyinIndex) {
            // A query char continues the current syllable only when it equals that syllable's next
            // char; the comparison is exact, so case must agree with sortKey.
            if (horizontal < shortPinyin[lastShortPinyinIndex].length
                    && findChars[lastFindIndex] == shortPinyin[lastShortPinyinIndex][horizontal]) {
                lastFindIndex++;
                horizontal++;
            } else {
                // A mismatch in the last syllable ends the search with false.
                if (lastShortPinyinIndex == vertical - 1) {
                    return matches;
                }
                lastShortPinyinIndex++;
                if (findChars[lastFindIndex] == shortPinyin[lastShortPinyinIndex][0]) {
                    lastFindIndex++;
                    horizontal = 1;
                    continue;
                }
                // Otherwise the query is scanned backward for a char equal to the new syllable's
                // initial, so a char already consumed by the previous syllable can be reused as
                // this syllable's start. If none is found, the syllable is skipped and matching
                // restarts from the first query char. E.g. "ZX" against "ZHONG GUO": X fails on
                // both rows, the backward scan finds no G, and the loop ends with false.
                if (lastFindIndex > 0) {
                    lastFindIndex = lastFindIndex - 1;
                    while (lastFindIndex >= 0
                            && findChars[lastFindIndex] != shortPinyin[lastShortPinyinIndex][0]) {
                        lastFindIndex--;
                    }
                    if (lastFindIndex < 0) {
                        horizontal = 0;
                        lastShortPinyinIndex++;
                        lastFindIndex = 0;
                        continue;
                    }
                    lastFindIndex++;
                    horizontal = 1;
                } else {
                    // With nothing matched yet, the next pass compares the first query char
                    // against the start of this syllable again and, failing, moves on to the
                    // following one.
                    horizontal = 0;
                }
            }

        }
        // The query matches only when every char was consumed; chars left over after the syllables
        // run out give false.
        if (lastFindIndex == findChars.length) {
            matches = true;
        }
        return matches;
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_country);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Full screen width in pixels; the search bar animates between this width and 60 dp less.
        screenWidth = metric.widthPixels;// 屏幕宽度（像素）
        initAnimator();
        initViews();
        selectedCountry = new Country();
        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        configReceiver = new ConfigReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        registerReceiver(configReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        clearCountries();
        unregisterReceiver(configReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves search mode and only closes the screen when not searching.
        if (searching) {
            exitSearch();
        } else {
            finishWithCountry(null);
        }
    }

    private void clearCountries() {
        if (countries != null) {
            countries.clear();
            countries = null;
        }
    }

    private void initAnimator() {
        // One set is kept across calls so that enterSearch can tell from its listeners whether the
        // animation graph was already built.
        if (searchAnimator == null) {
            searchAnimator = new AnimatorSet();
        }
    }

    private void initViews() {
        screenLayout = (RelativeLayout)findViewById(R.id.conversation_screen_relative);
        sectionLayout = (RelativeLayout)findViewById(R.id.section_layout);
        searchBarLayout = (LinearLayout)findViewById(R.id.searchbar_edit_layout);
        titleBar = findViewById(R.id.choose_country);
        backButton = (Button)titleBar.findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(clickListener);
        titleView = (TextView)titleBar.findViewById(R.id.title);
        titleView.setText(getString(R.string.editCountryName));

        cancelButton = (Button)titleBar.findViewById(R.id.cancel);
        cancelButton.setVisibility(View.GONE);

        titleShadow = (ImageView)titleBar.findViewById(R.id.title_shadow);
        titleShadow.setVisibility(View.GONE);
        countryListView = (PinnedHeaderListView)findViewById(R.id.section_list_view);
        searchBarShadow = (ImageView)findViewById(R.id.search_bar_shadow);
        searchBarShadow.setVisibility(View.GONE);
        listBackground = (ImageView)findViewById(R.id.list_background);
        listBackground.setOnClickListener(clickListener);
        listBackground.setVisibility(View.GONE);
        // Each entry is parsed by the Country constructor. Collections.sort then uses Country's
        // own ordering, which updateSectionFlags and indexOfCountry rely on to keep each letter's
        // countries together.
        String array[] = getResources().getStringArray(R.array.countries_name_code);
        for (String nameCode : array) {
            Country country = new Country(nameCode);
            countries.add(country);
        }

        Collections.sort(countries);
        updateSectionFlags(countries);
        countryAdapter = new PinnedCountryAdapter(countries, getLayoutInflater());
        letterListView = (LetterListView)findViewById(R.id.letter_bar);
        letterListView.setOnTouchingLetterChangedListener(new ScrollToLetterListener(this));
        countryListView.setAdapter(countryAdapter);
        // The adapter also receives the list's scroll events.
        countryListView.setOnScrollListener(countryAdapter);
        countryListView.setOnItemClickListener(itemClickListener);

        // The header is inflated with the list as parent but not attached, so the list measures,
        // lays out and draws it itself.
        countryListView
                .setPinnedHeaderView(getLayoutInflater().inflate(R.layout.sections, countryListView, false));
        clearTextView = (TextView)findViewById(R.id.clear_text);
        clearTextView.setOnClickListener(clickListener);
        cancelSearchView = (TextView)findViewById(R.id.cancel_search);
        cancelSearchView.setOnClickListener(clickListener);
        searchEdit = (EditText)findViewById(R.id.search_key);
        // Taps on the box go to clickListener, whose search_key case enters search mode.
        searchEdit.clearFocus();
        searchEdit.addTextChangedListener(textWatcher);
        searchEdit.setOnClickListener(clickListener);
        searchResultList = (ListView)findViewById(R.id.listview);
        // Both lists share one item click listener.
        searchResultList.setOnItemClickListener(itemClickListener);
    }

    final void enterSearch() {
        // Repeated calls while already searching do nothing.
        if (!searching) {
            setSearchFocus(true);
            // The screen layout is made taller by the title bar's height and then slid up by that
            // height, so the search bar takes the title's place without leaving a gap at the
            // bottom. E.g. a 1600 px area and a 150 px title give 1750 px, translated to -150.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    screenLayout.getHeight() + titleBar.getHeight());
            screenLayout.setLayoutParams(params);
            ObjectAnimator transAnim = ObjectAnimator.ofFloat(screenLayout, "translationY", //
                    -titleBar.getHeight());
            transAnim.setDuration(200);

            ObjectAnimator backgroundAlphaAnim = ObjectAnimator.ofFloat(listBackground, "alpha", 0,
                    0.6f);
            backgroundAlphaAnim.setDuration(200);

            // The final width leaves 60 dp for the cancel view: with a 1080 px screen and dpToPx
            // giving 180, the bar shrinks from 1080 to 900 px over 200 ms.
            final int end = screenWidth - CloudSyncCommonUtil.dpToPx(this, 60);
            ValueAnimator animator = ValueAnimator.ofInt(screenWidth, end);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int currentValue = (Integer)valueAnimator.getAnimatedValue();
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            currentValue, LinearLayout.LayoutParams.MATCH_PARENT);
                    searchBarLayout.setLayoutParams(params);
                }
            });
            // The listener and play graph are attached only when the shared set has no listeners,
            // which is on the first entry. Later entries replay the animators built then, and the
            // ones created above in that call are not added to the set.
            if (searchAnimator.getListeners() == null || searchAnimator.getListeners().isEmpty()) {
                searchAnimator.setInterpolator(
                        AnimationUtils.loadInterpolator(this, android.R.anim.linear_interpolator));
                searchAnimator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator arg0) {
                        letterListView.setVisibility(View.GONE);
                        cancelSearchView.setVisibility(View.VISIBLE);
                        listBackground.setVisibility(View.VISIBLE);
                        searchBarShadow.setVisibility(View.VISIBLE);
                        // The keyboard is hidden during the slide and shown again when it ends.
                        hideKeyboard(searchEdit);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // After the slide, the dim layer becomes clickable and the keyboard opens
                        // on the edit box.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                listBackground.setClickable(true);
                                showKeyboard(searchEdit);
                            }
                        });

                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {
                    }
                });
                searchAnimator.play(animator).with(transAnim).with(
                        backgroundAlphaAnim);
            }
            // Starting on a later main-thread pass lets the layout params set above take effect
            // first.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    searchAnimator.start();
                }
            });
            // Set as soon as the animation is queued, not when it ends.
            searching = true;
        }
    }

    private void setSearchFocus(boolean focus) {
        // With focus true, the bar layout is disabled, the dim layer made clickable, and the edit
        // box allowed to take focus and show its cursor. With false, these are reversed and the
        // text is emptied, which fires the text watcher.
        searchBarLayout.setEnabled(!focus);
        listBackground.setClickable(focus);
        searchEdit.setFocusable(focus);
        searchEdit.setFocusableInTouchMode(focus);
        if (!focus) {
            searchEdit.setText("");
            searchEdit.clearFocus();
        } else {
            searchEdit.requestFocus();
        }
        searchEdit.setCursorVisible(focus);
    }

    final void exitSearch() {
        setSearchFocus(false);
        // The width animates back from whatever the bar currently measures, so an exit during the
        // entry animation starts from the partial width.
        ValueAnimator animator = ValueAnimator.ofInt(searchBarLayout.getWidth(), screenWidth);
        animator.setDuration(200);
        animator.addUpdateListener(new PanelWidthListener(this));
        ObjectAnimator transAnim = ObjectAnimator.ofFloat(screenLayout, "translationY", 0);
        transAnim.setDuration(200);
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.linear_interpolator));
        set.addListener(new PanelAnimatorListener(this));
        // The dim layer is faded from 0.6 to 0 only when the box is empty; otherwise only the
        // width and the slide are animated.
        if (TextUtils.isEmpty(searchEdit.getText().toString())) {
            ObjectAnimator backgroundAlphaAnim = ObjectAnimator.ofFloat(listBackground, "alpha",
                    0.6f, 0);
            backgroundAlphaAnim.setDuration(200);
            set.play(animator).with(transAnim).with(backgroundAlphaAnim);
        } else {
            set.play(animator).with(transAnim);
        }
        // Started on a later pass through AnimatorStartRunnable, while searching is cleared right
        // away.
        handler.post(new AnimatorStartRunnable(this, set));
        searching = false;
    }

    private void updateSectionFlags(List<Country> countries) {
        // 计算position和字母表
        int itemSize = countries.size();

        // The list must be sorted so that each letter's countries are adjacent. E.g. header
        // letters A, A, B give showHeader true, false, true and positions 0, 1, 2.
        for (int i = 0; i < itemSize; i++) {
            countries.get(i).position = i;

            // Update section headers
            if (i == 0) {
                countries.get(i).showHeader = true;
            } else if (countries.get(i).headerLetter
                    .equals(countries.get(i - 1).headerLetter)) {

                countries.get(i).showHeader = false;

            } else {
                countries.get(i).showHeader = true;
            }

        }
    }

    /**
     * Returns the position of the first country with that header letter, which is where its
     * section starts in the sorted list, or -1 when no country has that letter.
     */
    int indexOfCountry(String letter) {
        for (Country country : countries) {
            if (country.headerLetter.equals(letter)) {
                return country.position;
            }
        }

        return -1;
    }

    void finishWithCountry(Country country) {
        // The country is stored as a Serializable under "country", and result code 1 is passed.
        // The extra is null when the screen is left without a choice.
        selectedCountry = country;
        Intent it = new Intent();
        Bundle bd = new Bundle();
        bd.putSerializable("country", selectedCountry);
        it.putExtras(bd);
        setResult(1, it);
        finish();
    }

    void setSearchAdapter(List<Country> countries) {
        // A null list, as filterCountries returns for an empty filter, leaves the current result
        // adapter unchanged.
        if (countries != null) {
            CountryAdapter adapter = new CountryAdapter(this, getLayoutInflater(),
                    countries);
            searchResultList.setAdapter(adapter);
        }
    }

    List<Country> filterCountries(String searchFilter) {
        List<Country> result = null;
        if (TextUtils.isEmpty(searchFilter)) {
            return null;
        }
        result = new ArrayList<Country>();

        // There are three modes. A Chinese locale with an all-capital filter matches pinyin (e.g.
        // "ZG"); a Chinese locale with other text matches substrings of the name; other locales
        // match the upper-cased name or a pinyin prefix. The filter is compared as given, so in
        // the last branch lower-case letters will not match the upper-cased name.
        if (CloudSyncCommonUtil.getLocale().startsWith("zh")
                && searchFilter.matches("[A-Z]*")) {
            result = filterByInitials(searchFilter);
        } else if (CloudSyncCommonUtil.getLocale().startsWith("zh")) {
            for (Country country : countries) {
                if (country.name.contains(searchFilter)) {
                    result.add(country);
                }
            }
        } else {
            for (Country country : countries) {
                if (country.name.toUpperCase().contains(searchFilter)
                        || country.pinyin.startsWith(searchFilter)) {
                    result.add(country);
                }
            }
        }
        return result;
    }

    final void showSearchResults() {
        // Swaps the sorted list and letter bar for the result list, and shows the clear button.
        clearTextView.setVisibility(View.VISIBLE);
        listBackground.setVisibility(View.GONE);
        letterListView.setVisibility(View.GONE);
        countryListView.setVisibility(View.GONE);
        searchResultList.setVisibility(View.VISIBLE);
    }

    final void showCountryList() {
        clearTextView.setVisibility(View.GONE);
        // Restores the sorted list, letter bar and dim layer, mirroring showSearchResults.
        listBackground.setVisibility(View.VISIBLE);
        letterListView.setVisibility(View.VISIBLE);
        countryListView.setVisibility(View.VISIBLE);
        searchResultList.setVisibility(View.GONE);
    }

    private void showKeyboard(final View edit) {
        CloudSyncCommonUtil.showSoftInput(this, edit);
    }

    private void hideKeyboard(final View edit) {
        CloudSyncCommonUtil.hideSoftInput(this, edit);
    }

    private List<Country> filterByInitials(String filter) {
        List<Country> result = new ArrayList<Country>();
        for (Country country : countries) {
            // A country matches when its pinyin starts with the filter, or when the filter spells
            // initials across its sortKey syllables.
            if (country.pinyin.startsWith(filter) || matchesPinyinInitials(country, filter)) {
                result.add(country);
            }
        }
        return result;
    }
}
