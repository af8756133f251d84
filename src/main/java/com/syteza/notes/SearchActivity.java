/*
 * Runs a live note search: each edit to the search box either clears the results, asks
 * SearchViewModel to search, or shows the empty state when the text is too long. Results come back
 * through the observer set up in observeData as a Pair of keyword and list, and showSearchResult
 * passes both to SearchAdapter and toggles the result and empty views. initView must assign the
 * views before onCreate wires the RecyclerView. onResume repeats the last search, and onPause
 * hides the keyboard and stops the empty-state animation.
 */
package com.syteza.notes;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.SearchAdapter;
import common.Pair;
import decoration.ListItemDecoration;
import log.Analytics;
import util.KeyboardUtils;

import java.util.ArrayList;

/**
 * 搜索的 Activity
 * @depend SearchViewModel
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private EditText searchEdit;
    private ImageView clearButton;
    private TextView emptyView;
    private ImageView emptyImage;
    private RecyclerView resultList;
    private RelativeLayout contentLayout;
    private AnimationDrawable emptyAnimation;

    /**
     * Guards the "SEARCH" analytics event so it is logged at most once per activity instance, the
     * first time the box holds non-blank text.
     */
    private boolean hasSearched = false;

    private SearchViewModel viewModel;
    private SearchAdapter adapter;

    /**
     * An enter animation of 0 means no animation for the screen shown next; only the search screen
     * slides out.
     */
    private void closeSearch() {
        finish();

        overridePendingTransition(0, R.anim.search_push_out);
    }

    /**
     * Expects a Pair whose first value is the keyword String and whose second is the result
     * ArrayList; other types fail these casts.
     */
    private void showSearchResult(Pair result) {
        String keyword = (String) result.getFirst();
        ArrayList items = (ArrayList) result.getSecond();

        adapter.setKeyword(keyword);

        clearButton.setVisibility(View.VISIBLE);
        // A null list and an empty list both count as no results, so either one shows the empty
        // image and text.
        updateEmptyState(items == null || items.size() == 0);

        adapter.setResults(items);
    }

    /**
     * EditActivity receives the note id under the "_id" extra, taken from the adapter at the
     * clicked position.
     */
    private void openEditor(int position) {
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("_id", adapter.getNoteId(position));
        startActivity(intent);
    }

    /**
     *  初始化 View 和 Animation
     */
    @Override
    protected void initView() {
        searchEdit = (EditText)findViewById(R.id.search_edit_view);
        // Every text change goes through SearchTextWatcher, so typing alone starts a search and no
        // search button is needed.
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnEditorActionListener(this::onEditorAction);

        TextView cancelButton = (TextView) findViewById(R.id.search_cancel);
        cancelButton.setOnClickListener(this);

        clearButton = (ImageView)findViewById(R.id.search_clear);
        clearButton.setOnClickListener(this);

        emptyView = (TextView)findViewById(R.id.search_empty_view);
        emptyImage = (ImageView)findViewById(R.id.search_empty_img);
        resultList = (RecyclerView)findViewById(R.id.search_list);
        contentLayout = (RelativeLayout)findViewById(R.id.content_layout);

        // The background is set first so that getBackground returns the drawable built from
        // no_note. The cast only succeeds if that resource is an animation list.
        emptyImage.setBackgroundResource(R.drawable.no_note);
        emptyAnimation = (AnimationDrawable)emptyImage.getBackground();
    }

    /**
     * 返回按钮关闭 Activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Exit with the search push-out animation.
        overridePendingTransition(0, R.anim.search_push_out);
    }

    /**
     * 取消按钮，清除按钮
     * @param view 取消按钮或者清除按钮
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // Clearing the text makes SearchTextWatcher take its blank branch, which hides the clear
        // button and the result views.
        switch (view.getId()) {
            case R.id.search_cancel:
                closeSearch();
                break;
            case R.id.search_clear:
                searchEdit.setText("");
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search;
    }

    /**
     * 初始化 ViewModel，设置 adapter，并观察查询数据
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLightNavigationBar(true);
        applyStatusBarColor(R.color.title_bar_background);
        applyNavigationBarColor(R.color.navigationbar_color);

        // Scoped to this activity, so the same SearchViewModel survives configuration changes.
        viewModel = new ViewModelProvider(this).get(SearchViewModel.class);

        // Starts with no data; results arrive later through setResults in showSearchResult.
        adapter = new SearchAdapter(this, null);
        adapter.setHasStableIds(true);
        // A click opens the editor for the note at that position, and checkboxes are turned off
        // because this list only opens notes.
        adapter.setOnItemClickListener(this::openEditor);
        adapter.setCheckable(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // resultList is assigned only in initView, so initView must run before this point or this
        // line throws.
        resultList.setLayoutManager(layoutManager);
        resultList.setAdapter(adapter);

        ListItemDecoration itemDecoration = new ListItemDecoration(this, RecyclerView.VERTICAL);
        resultList.addItemDecoration(itemDecoration);

        // Observing starts only after the adapter is attached, so the first result has somewhere
        // to go.
        observeData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Hiding the keyboard and stopping the animation here keeps neither running while the
        // screen is not in front.
        KeyboardUtils.hide(this, searchEdit);

        if (emptyAnimation != null) {
            emptyAnimation.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        searchEdit.requestFocus();
        KeyboardUtils.show(this, searchEdit);

        // Repeats the search on return so the list reflects notes edited in EditActivity. It uses
        // the same length limit as afterTextChanged, but on trimmed text.
        String keyword = searchEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(keyword) && keyword.length() < 20) {
            doSearch(keyword);
        }
    }

    /**
     * 将结果传递到 showSearchResult 进行展示
     */
    private void observeData() {
        // Each value is cast to Pair and passed to showSearchResult.
        viewModel.getResults().e(this, result -> {
            showSearchResult((Pair) result);
        });
    }

    /**
     * 按下搜索键时隐藏输入法
     */
    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // The search key only dismisses the keyboard. It returns true to consume the action,
        // because the search has already run while typing.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            KeyboardUtils.hide(this, searchEdit);
            return true;
        }
        return false;
    }

    /**
     * 调用 viewModel 进行查询
     * @param input 搜索框的文字
     */
    private void doSearch(String input) {
        viewModel.search(input);
    }

    /**
     * 更新搜索 UI 界面
     * @param isEmpty 是否没有查询结果
     */
    private void updateEmptyState(boolean isEmpty) {
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        emptyImage.setVisibility(isEmpty ? View.VISIBLE : View.GONE);

        // The content area stays visible in both cases; only the list and the empty views swap.
        contentLayout.setVisibility(View.VISIBLE);
        resultList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

        if (emptyAnimation != null) {
            if (isEmpty) {
                emptyAnimation.start();
            } else {
                emptyAnimation.stop();
            }
        }
    }

    /**
     * 搜索框文字监听器（输入框数据变更）
     */
    private class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Do nothing.
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the box's full text rather than the changed part, so typing spaces alone never
            // counts as a search.
            if (!hasSearched && searchEdit.getText().toString().trim().length() > 0) {
                hasSearched = true;
                Analytics.logEvent("SEARCH", "search");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Blank text, such as "   ", resets the keyword and hides everything. Text of 1 to 19
            // characters, counting spaces, is searched as typed, for example "  abc" with length
            // 5. Text of 20 or more characters skips the query and shows the empty state.
            if (TextUtils.isEmpty(s.toString().trim())) {
                adapter.setKeyword(null);
                clearButton.setVisibility(View.INVISIBLE);
                resultList.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
            } else if (s.length() < 20) {
                doSearch(s.toString());
            } else {
                updateEmptyState(true);
            }
        }
    }
}
