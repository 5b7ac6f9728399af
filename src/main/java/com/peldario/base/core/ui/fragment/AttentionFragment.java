/*
 * Shows the units the user follows in a list, reloads them from the server each time the fragment
 * resumes, and opens a unit's detail screen on tap. initFavorListView sends the request under a
 * fresh random key. BaseFragment's response handler then calls handleCommunicationMessage or
 * handleCommunicationMessageOfFailure, and only a reply carrying the current key refreshes
 * unitList. updateFavListView switches between an empty-state view and an adapter bound to that
 * same unitList. A connect-error view covers load failures and retries the request on tap.
 */
package com.peldario.base.core.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.analytics.Analytics;
import com.peldario.base.core.base.AppException;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.Unit;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.response.UnitListData;
import com.peldario.base.core.ui.UnitDetailActivity;
import com.peldario.base.core.ui.adapter.UnitListAdapter;

import java.util.ArrayList;
import java.util.UUID;

public class AttentionFragment extends BaseFragment {

    private ListView favListView;
    /**
     * Created in onCreate and never replaced. The adapter holds this same list, so refilling it in
     * place and notifying the adapter is enough to redraw.
     */
    private ArrayList<Unit> unitList;
    private UnitListAdapter adapter;

    private View emptyView;
    private View connectErrorView; //网络连接错误

    /**
     * Regenerated before each request, so a reply whose request_key differs, such as one from an
     * earlier onResume, is ignored.
     */
    private String request_getAttentionList = UUID.randomUUID().toString();

    @Override
    public void handleCommunicationMessage(Message message) {
        // Runs before the key check, so any successful reply hides the error view.
        hideConnectErrorView();
        Bundle data = message.getData();
        String request_key = data.getString("request_key");

        if (request_getAttentionList.equals(request_key)) {
            // The unchecked cast relies on the request having been made with a
            // ResponseResult<UnitListData> type. BaseFragment calls this hook only when getData()
            // is non-null.
            ResponseResult<UnitListData> responseResult = (ResponseResult<UnitListData>) message.obj;
            UnitListData unitListData = responseResult.getData();
            ArrayList<Unit> responseUnitList = unitListData.getUnit_list();

            //更新UnitList并刷新View
            unitList.clear();
            // Clearing and refilling keeps the adapter's reference valid instead of swapping in a
            // new list.
            unitList.addAll(responseUnitList);
            updateFavListView();
        }
    }

    @Override
    public void handleCommunicationMessageOfFailure(Message message) {
        if (message != null) {
            Bundle data = message.getData();

            Object obj = message.obj;
            if (obj instanceof String) {
                getBaseActivity().displayToast(obj.toString());
            } else if (obj instanceof AppException) {
                AppException e = (AppException) obj;
                // BaseFragment's onFailure and unreadable-reply paths both build type 3, so those
                // failures land in the case group below. A reply without data (type 8) falls to
                // the default branch and BaseFragment shows it as a toast.
                switch (e.getType()) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 6:
                        // The error overlay appears only when nothing is listed yet. When units
                        // are already shown, these failures are dropped without a message and the
                        // old list stays visible.
                        if (adapter == null || unitList == null || unitList.size() <= 0) {
                            onHttpError(data.getString("request_key"));
                        }
                        break;
                    default:
                        super.handleCommunicationMessageOfFailure(message);
                        break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unitList = new ArrayList<Unit>();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.favourite_fragment,
                null);
        favListView = (ListView) rootview.findViewById(R.id.fav_listview);

        // The item is read through parent's adapter rather than the field, so the position is
        // resolved against the list's wrapped adapter, which also carries the footer added in
        // updateFavListView.
        favListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Unit unit = (Unit) parent.getAdapter().getItem(position);
                onListItemClick(unit);
            }
        });

        connectErrorView = rootview.findViewById(R.id.connect_error_layout);
        return rootview;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, not just on first creation, so the list is fetched again each
        // time the fragment comes back to the front.
        initFavorListView();
    }

    private void initFavorListView() {
        request_getAttentionList = UUID.randomUUID().toString();
        AppContext.getAttentionList(AttentionFragment.this, request_getAttentionList);
    }

    private void updateFavListView() {
        if (unitList.size() == 0) {
            // Inflated once and added to the list's parent. Later empty replies reuse it, so it is
            // never added twice.
            if (emptyView == null) {
                emptyView = getBaseActivity().getLayoutInflater().inflate(R.layout.fav_empty, null);
                TextView tx_notfy = (TextView) emptyView.findViewById(R.id.empty_tx);
                tx_notfy.setText("还没有关注任何课程");
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                emptyView.setLayoutParams(params);
                ((ViewGroup) favListView.getParent()).addView(emptyView);
            }
            // AdapterView shows the empty view whenever its adapter is null or has no items. This
            // covers both a first load that returns nothing and a list that has since emptied.
            favListView.setEmptyView(emptyView);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            if (adapter == null) {
                adapter = new UnitListAdapter(getBaseActivity(), unitList);
                View favFooterView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.fav_list_footer_view, null);
                // The footer is added before setAdapter, which older ListView versions require.
                // Passing false makes it unselectable.
                favListView.addFooterView(favFooterView, null, false);
                favListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 网络请求超时或错误时机的处理函数
     * 不同网络请求的错误处理可能不太一样
     *
     * @param requestkey
     */
    private void onHttpError(String requestkey) {
        showConnectErrorView();
        // The retry listener is attached only when the failure belongs to the current request. A
        // stale key still shows the overlay but leaves any earlier listener in place.
        if(requestkey.equals(request_getAttentionList)) {
            connectErrorView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    hideConnectErrorView();
                    //重新刷新列表
                    initFavorListView();
                }

            });
        }

    }

    private void showConnectErrorView() {
        connectErrorView.setVisibility(View.VISIBLE);
    }

    private void hideConnectErrorView() {
        connectErrorView.setVisibility(View.GONE);
    }

    /**
     * 点击条目跳转到详情页面
     *
     * @param unit
     */
    public void onListItemClick(Unit unit) {
        Intent intent = new Intent(getBaseActivity(),
                UnitDetailActivity.class);
        // The detail screen receives the unit id, name and subject color under these three keys.
        intent.putExtra("unitId", unit.getUnit_id());
        intent.putExtra("unitName", unit.getUnit_name());
        intent.putExtra("categoryColor", unit.getSubject_color());
        startActivity(intent);

        // Runs after startActivity. Any exception from analytics is swallowed, so it cannot affect
        // the navigation that has already happened.
        try {
            PeldarioApplication.getInstance().getPeldarioAnalytics().selectUnit(Analytics.SelectUnitEntranceEnum.AttentionUnit, unit.getUnit_id(), unit.getUnit_name());
        } catch (Exception e) {
        }
    }

}
