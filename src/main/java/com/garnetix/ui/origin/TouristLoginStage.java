/*
 * Guest login screen. onCreateView fills the username field with the last account from UserDao,
 * sets the type icon, shows the dropdown toggle when more than one account is stored, and adds an
 * icon for each enabled third-party platform. The login button looks up the stored password for
 * the typed name and sends a LoginRequest. Success saves the session and the account, then
 * finishes the activity. Failure shows the error, and error code -104 also moves to the normal
 * login stage. The account dropdown is a PopupWindow built on demand from the stored names, and
 * the database is closed in onStop.
 */
package com.garnetix.ui.origin;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garnetix.R;
import com.garnetix.engine.controller.EngineController;
import com.garnetix.engine.thirdplatform.ThirdPlatform;
import com.garnetix.network.LoginRequest;
import com.garnetix.utils.Logger;
import com.garnetix.utils.UserDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TouristLoginStage extends Stage {
    private EditText usernameEdit;
    private Button loginButton;
    private ImageView clearButton;
    /**
     * Filled from the store on each login attempt. No input field supplies it.
     */
    private String password;
    private UserDao accountStore;
    private Stage returnStage;
    /**
     * Null whenever no dropdown exists. The dismiss listener resets it, so opening the list after
     * a dismiss builds a fresh window and list.
     */
    private PopupWindow dropdownWindow;
    private AccountDropdownAdapter dropdownAdapter;
    private ImageView userLogo;
    /**
     * Rewritten by fillLastAccount and by each adapter row as it is drawn or tapped. After the
     * list is drawn it holds the type of the last row drawn, not necessarily the selected account.
     */
    private String accountType;
    private TouristLoginStage parentStage;

    public TouristLoginStage() {
    }

    public void setReturnStage(Stage stage) {
        this.returnStage = stage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReturnStage(parentStage);
        View view = inflater.inflate(R.layout.garnetix_fragment_tourist_login, null);
        EngineController.getInstance().setStageName("TouristLoginStage");
        ImageView imageView = (ImageView) view.findViewById(R.id.touristlogin_garnetix_login);
        imageView.setImageResource(R.drawable.garnetix_icon);
        // Tapping the logo switches the host activity to the regular login stage.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OriginalLoginActivity) getActivity()).showLoginStage();
            }
        });
        view.findViewById(R.id.tourist_return_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
        accountStore = EngineController.getInstance().getUserDao();
        usernameEdit = (EditText) view.findViewById(R.id.touris_login_username_edittext);
        loginButton = (Button) view.findViewById(R.id.garnetix_fragment_tourist_login);
        clearButton = (ImageView) view.findViewById(R.id.tourist_login_username_clear);
        userLogo = (ImageView) view.findViewById(R.id.login_userlogo);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doGuestLogin();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClearClicked();
            }
        });
        // The field is filled here before any dropdown is built, so the last account's name is the
        // one later left out of the list.
        fillLastAccount();
        loadThirdPlatforms(view);
        updateClearButton();
        return view;

    }

    private void updateClearButton() {
        // The clear or dropdown button appears only when more than one account is stored. With a
        // single account, the dropdown would list nothing, since the current name is filtered out.
        // INVISIBLE keeps the layout space.
        if (this.accountStore.getAllUsernames().length > 1) {
            this.clearButton.setVisibility(View.VISIBLE);
            return;
        }
        this.clearButton.setVisibility(View.INVISIBLE);
    }

    private void fillLastAccount() {
        String username = this.accountStore.getLastLoginUsername();
        this.usernameEdit.setText(username);
        this.accountType = this.accountStore.getUserTypeByUsername(username);
        if (!TextUtils.isEmpty(username)) {
            updateUserLogo(this.accountType);
        }
    }

    @Override
    public void onClearClicked() {
        // An existing window is toggled between shown and hidden. Dismissing sets the field to
        // null, so a closed list is normally rebuilt through the next branch instead.
        if (this.dropdownWindow != null) {
            if (!this.dropdownWindow.isShowing()) {
                this.dropdownWindow.showAsDropDown(this.usernameEdit);
                return;
            }
            this.dropdownWindow.dismiss();
            return;
        }
        // With no stored accounts, no window is built and a tip toast is shown instead.
        if (this.accountStore.getAllUsernames().length > 0) {
            buildDropdown(this.accountStore.getAllUsernames());
            // A window that was just built is not yet showing, so after a rebuild this branch
            // always shows it.
            if (!this.dropdownWindow.isShowing()) {
                this.dropdownWindow.showAsDropDown(this.usernameEdit);
                return;
            }
            this.dropdownWindow.dismiss();
            return;
        }
        Toast.makeText(getActivity(), R.string.garnetix_login_clear_tip, Toast.LENGTH_LONG).show();
    }

    private void buildDropdown(String[] namesArray) {
        // getView is overridden below, so the from/to mapping given to SimpleAdapter does no
        // binding. Each row map holds only "name", and rows are drawn from that list directly.
        List<HashMap<String, Object>> rows = new ArrayList();
        // The names are read again from the store, and the name currently in the field is dropped.
        // For example, stored names a, b and c with b typed give the rows a and c.
        String[] usernames = this.accountStore.getAllUsernames();
        for (int i = 0; i < usernames.length; i++) {
            HashMap<String, Object> row = new HashMap();
            if (!usernames[i].equals(this.usernameEdit.getText().toString())) {
                row.put("name", usernames[i]);
                rows.add(row);
            }
        }
        final ListView listView = new ListView(getActivity());
        this.dropdownAdapter = new AccountDropdownAdapter(getActivity(), rows, R.layout.garnetix_fragment_pulldown, new String[]{"name", "drawable"}, new int[]{R.id.dropdown_textview, R.id.dropdown_delete});
        listView.setAdapter(this.dropdownAdapter);
        // The height fits the rows, and the width matches the username field.
        this.dropdownWindow = new PopupWindow(listView, this.usernameEdit.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Focusable together with outside-touchable lets a tap outside close the popup. That close
        // goes through the dismiss listener like any other.
        this.dropdownWindow.setFocusable(true);
        this.dropdownWindow.setOutsideTouchable(true);
        this.dropdownWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.white));
        this.dropdownWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resetting to null makes the next toggle build a new window, so the list reflects
                // deletions and the current field text.
                dropdownWindow = null;
            }
        });
    }

    private void doGuestLogin() {
        String username = usernameEdit.getText().toString();
        // The typed name is only a lookup key. A name with no saved password on this device stops
        // here with just a log line and sends no request.
        password = this.accountStore.getPasswordByUsername(username);
        if (TextUtils.isEmpty(password)) {
            Logger.warn("TouristLoginStage", "游客密码为空");
            return;
        }
        LoginRequest request = new LoginRequest(username, password) {
            @Override
            protected void onLoginSuccess(String userId, final String username, final String touristUserId, final String nickname, final String touristLoginToken, final String password, String birthday) {
                EngineController.getInstance().hideLoading();
                EngineController.getInstance().saveUserInfo(userId, username, touristUserId, nickname, touristLoginToken, password, birthday);
                EngineController.getInstance().setLoginType("GUEST_LOGIN");
                // The engine's session is updated straight away with the guest id and token,
                // before the local account row is written.
                EngineController.getInstance().updateSession(touristUserId, touristLoginToken);
                EngineController.getInstance().setGuestLogin(Boolean.valueOf(false));
                // Posted to the UI thread with the current time as the account's timestamp.
                // Because it is posted, it may run after finishLogin below has already asked the
                // activity to finish.
                EngineController.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long currentTimeMillis = System.currentTimeMillis();
                        accountStore.saveUser(userId, username, touristUserId, nickname, touristLoginToken, password, currentTimeMillis, 1);
                    }
                });
                // Passing false means no login or upgrade events are dispatched from here. Loading
                // is hidden and the activity finishes.
                finishLogin(false);
            }

            @Override
            protected void onFailure(final int errorCode, String msgContent) {
                EngineController.getInstance().hideLoading();
                // Runs 500 ms later, after showError below has already toasted and shaken the
                // fragment. Only error code -104 leads on to the login stage, and only if the
                // fragment is still attached by then.
                EngineController.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (errorCode == -104 && getActivity() != null) {
                            ((OriginalLoginActivity) getActivity()).showLoginStage();
                        }
                    }
                }, 500L);
                showError(msgContent);
            }
        };
        request.enableProgressDialog(true);
        request.connect();
    }

    /**
     * Stored as the tag of each row view, so a recycled row reuses its looked-up children instead
     * of searching again.
     */
    class DropdownViewHolder {
        private ImageButton deleteButton;
        private ImageView userLogo;
        private TextView nameText;
    }

    private void updateUserLogo(String userType) {
        // Any type other than "garnetix", including guest accounts, gets the guest icon. A null type
        // would throw here.
        if (userType.equals("garnetix")) {
            userLogo.setBackgroundResource(R.drawable.garnetix_icon_s);
        } else {
            userLogo.setBackgroundResource(R.drawable.guest_icon_red);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        accountStore.closeDatabase();
    }

    private void loadThirdPlatforms(View view) {
        EngineController.getInstance().getThirdPlatformManager().getThirdPlatformByName("GoogleGame");
        List<String> platformNames = EngineController.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames();
        LinearLayout platformLayout = (LinearLayout) view.findViewById(R.id.touristlogin_tplogin_layout);
        // With no enabled platforms, the row and its divider are removed from the layout.
        if (platformNames.size() == 0) {
            platformLayout.setVisibility(View.GONE);
            view.findViewById(R.id.touristlogin_tplogin_divider).setVisibility(View.GONE);
            return;
        }
        // Each icon is square and sized from one dimension resource. Every icon after the first
        // gets a left margin from another, so the spacing falls only between icons.
        for (int i = 0; i < platformNames.size(); i++) {
            final String platformName = platformNames.get(i);
            ThirdPlatform platform = EngineController.getInstance().getThirdPlatformManager().getThirdPlatformByName(platformName);
            ImageView iconView = new ImageView(view.getContext());
            iconView.setImageResource(platform.getIconResource());
            int iconSize = (int) view.getContext().getResources().getDimension(R.dimen.garnetix_layout_value_40);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
            if (i > 0) {
                params.leftMargin = (int) view.getContext().getResources().getDimension(R.dimen.garnetix_layout_value_12);
            }
            iconView.setLayoutParams(params);
            // The tapped platform's name goes to the reminding stage as "tpName", and that stage
            // starts the actual login.
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putString("tpName", platformName);
                    ((OriginalLoginActivity) getActivity()).showSwichtRemindingStage(args);
                }
            });
            // An icon is left out only when the platform exists, reports no Google support and is
            // named "GoogleGame" in any case. Every other enabled platform is added. For example,
            // "GoogleGame" without Google support is skipped.
            if (platform != null && !platform.isSupportGoogle()) {
                if (!platformName.equalsIgnoreCase("GoogleGame")) {
                    platformLayout.addView(iconView);
                }
            } else {
                platformLayout.addView(iconView);
            }
        }
    }

    @Override
    protected void onConfirm() {
        // The base onConfirm does nothing, and finishLogin(true) dispatches the login and upgrade
        // events before finishing. The return button therefore ends the flow as a completed login
        // rather than going back a stage.
        super.onConfirm();
        finishLogin(true);
    }

    @Override
    public Stage getReturnStage() {
        // Returns what setReturnStage stored, not the activity's previousStage used by the base
        // version.
        return this.returnStage;
    }

    /**
     * Adapter over the filtered name list. Each row has a type logo and a delete button, shown
     * only for "garnetix" accounts.
     */
    class AccountDropdownAdapter extends SimpleAdapter {
        /**
         * The same list given to the super constructor, kept so rows can read names by position.
         */
        private List<HashMap<String, Object>> items;

        public AccountDropdownAdapter(Context context, List<HashMap<String, Object>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.items = data;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup container) {
            View view = null;
            DropdownViewHolder viewHolder = null;
            // A new row is inflated and its children cached in a holder. A recycled row reuses
            // both.
            if (convertView == null) {
                viewHolder = new DropdownViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.garnetix_fragment_pulldown, null);
                viewHolder.deleteButton = (ImageButton) view.findViewById(R.id.dropdown_delete);
                viewHolder.nameText = (TextView) view.findViewById(R.id.dropdown_textview);
                viewHolder.userLogo = (ImageView) view.findViewById(R.id.dropdown_userlogo);
                view.setTag(viewHolder);
            } else {
                viewHolder = (DropdownViewHolder) convertView.getTag();
                view = convertView;
            }
            // Each row looks up its account type in the store as it is drawn. Only "garnetix" rows
            // show the delete button, so guest accounts can be picked but not removed from this
            // list.
            accountType = accountStore.getUserTypeByUsername(items.get(position).get("name").toString());
            if (accountType.equals("garnetix")) {
                viewHolder.userLogo.setBackgroundResource(R.drawable.garnetix_icon_s);
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.userLogo.setBackgroundResource(R.drawable.guest_icon_red);
                viewHolder.deleteButton.setVisibility(View.GONE);
            }
            viewHolder.nameText.setText(items.get(position).get("name").toString());
            // Any touch on the name fills the field, updates the logo and closes the popup.
            // Returning true consumes the event, so the row's click listener does not fire from
            // the name text.
            viewHolder.nameText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    usernameEdit.setText((String) items.get(position).get("name"));
                    accountType = accountStore.getUserTypeByUsername((String) items.get(position).get("name"));
                    updateUserLogo(accountType);
                    if (dropdownWindow != null) {
                        dropdownWindow.dismiss();
                    }
                    return true;
                }
            });
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting closes the popup, and the dismiss listener sets dropdownWindow to
                    // null. A new window is then built from the remaining names and shown. When no
                    // names remain, no new window is made.
                    if (accountStore.getAllUsernames().length > 0) {
                        accountStore.deleteByUsername((String) items.get(position).get("name"));
                        dropdownWindow.dismiss();
                    }
                    String[] usernames = accountStore.getAllUsernames();
                    if (usernames.length > 0) {
                        buildDropdown(usernames);
                        dropdownWindow.showAsDropDown(usernameEdit);
                        return;
                    }
                    if (dropdownWindow != null) {
                        dropdownWindow.dismiss();
                        dropdownWindow = null;
                    }
                }
            });
            // A click elsewhere on the row selects the account the same way the name touch does.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    usernameEdit.setText((String) items.get(position).get("name"));
                    accountType = accountStore.getUserTypeByUsername((String) items.get(position).get("name"));
                    updateUserLogo(accountType);
                    dropdownWindow.dismiss();
                }
            });
            view.setSelected(false);
            return view;
        }

        /**
         * The count comes from the filtered list, so the current account is never counted as a
         * row.
         */
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the row map.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
