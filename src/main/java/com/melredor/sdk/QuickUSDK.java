/*
 * Connects the MLSDK host framework to the QuickSDK channel SDK. initSDK reads the product code
 * and key, relays host activity lifecycle events to Sdk, and registers notifiers for init, login,
 * logout, account switch, pay and exit before it starts Sdk init. The notifiers report back
 * through MLSDK.onResult codes and user maps. They also move one shared state field along the
 * SDKState order, which login(), pay() and isLogined() compare by ordinal. A login requested
 * before init succeeds is held in isExcuteLogin and replayed by the init success callback, and
 * switch_type, set by logout(code), decides whether a logout reaches the host.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.melredor.MelreDorPay;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import java.util.HashMap;
import java.util.Map;

public class QuickUSDK {
  private String TAG = "QuickGameSDK";
  /**
   * Shared singleton, created on the first getInstance call and reused by QuickUUser for every
   * action.
   */
  private static QuickUSDK instance = null;
  /**
   * Set when login() runs before init has succeeded; the init success notifier then calls login()
   * and clears it.
   */
  private boolean isExcuteLogin;
  /**
   * Position in the SDK lifecycle, changed by the notifiers and by login(); StateLogined or any
   * later state counts as logged in.
   */
  private SDKState state = SDKState.StateDefault;
  private String uid;
  private String productCode, productKey;
  private int rate = 10;
  /**
   * Role creation time in seconds, stored by the last role event in sendExtraData and reused by
   * pay().
   */
  private long roleCtime;
  /**
   * Value 1 marks a logout started by switchLogin so the logout notifier hides it from the host;
   * login and switch success reset it to 0.
   */
  private int switch_type = 0;
  private String partyName = "无";
  /**
   * Declaration order is the progression used by the ordinal comparisons, so reordering changes
   * which states count as initialized or logged in.
   */
  enum SDKState {
    StateDefault, StateIniting, StateInited, StateLogin, StateLogined
  }

  private QuickUSDK() {}

  public static QuickUSDK getInstance() {
    if (instance == null) {
      instance = new QuickUSDK();
    }
    return instance;
  }

  /**
   * Reads the two QuickSDK credentials that both initSDK and a deferred login() pass to Sdk.init.
   */
  private void parseSDKParams(MLSDKParams params) {

    this.productCode = params.getString("quickProductCode");
    this.productKey = params.getString("quickProductKey");

  }


  public void initSDK(MLSDKParams params) {
    // Credentials must be parsed first, because the private initSDK passes them to Sdk.init as its
    // last step.
    parseSDKParams(params);
    this.initSDK();
  }

  private void initSDK() {

    // Set before the callbacks are registered, so a login() arriving in the meantime is deferred
    // rather than run.
    state = SDKState.StateIniting;
    try {
      Log.d(TAG, "init --------------");
      // Each host lifecycle event is relayed to the channel Sdk with the host activity; permission
      // results are received but not relayed.
      MLSDK.getInstance().setActivityCallback(new MLActivityCallbackAdapter() {

        @Override
        public void onCreate() {
          super.onCreate();
          Log.d(TAG, "onCreate.....");
          Sdk.getInstance().onCreate(MLSDK.getInstance().getContext());
        }

        @Override
        public void onStart() {
          super.onStart();
          Log.d(TAG, "onStart.....");
          Sdk.getInstance().onStart(MLSDK.getInstance().getContext());
        }

        @Override
        public void onRestart() {
          super.onRestart();
          Log.d(TAG, "onRestart.....");
          Sdk.getInstance().onRestart(MLSDK.getInstance().getContext());
        }

        @Override
        public void onPause() {
          super.onPause();
          Log.e(TAG, "onPause.....");
          Sdk.getInstance().onPause(MLSDK.getInstance().getContext());
        }

        @Override
        public void onResume() {
          super.onResume();
          Log.d(TAG, "onResume.....");
          Sdk.getInstance().onResume(MLSDK.getInstance().getContext());
        }

        @Override
        public void onStop() {
          super.onStop();
          Log.d(TAG, "onStop.....");
          Sdk.getInstance().onStop(MLSDK.getInstance().getContext());
        }

        @Override
        public void onDestroy() {
          super.onDestroy();
          Log.d(TAG, "onDestroy.....");
          Sdk.getInstance().onDestroy(MLSDK.getInstance().getContext());
        }

        @Override
        public void onNewIntent(Intent intent) {
          super.onNewIntent(intent);
          Log.d(TAG, "onNewIntent.....");
          Sdk.getInstance().onNewIntent(intent);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
          super.onActivityResult(requestCode, resultCode, data);
          Log.d(TAG, "onActivityResult.....");
          Sdk.getInstance().onActivityResult(MLSDK.getInstance().getContext(), requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
      });

      // Every notifier is registered before Sdk init is started at the end, so the init result
      // reaches the callback below.
      QuickSDK.getInstance().setInitNotifier(new InitNotifier() {

        @Override
        public void onSuccess() {

          state = SDKState.StateInited;
          MLSDK.getInstance().onResult(1, "init success");
          // Replays a login requested while init was pending; login() now sees StateInited and
          // opens the login UI.
          if (isExcuteLogin) {
            login();
            isExcuteLogin = false;
          }
        }

        @Override
        public void onFailed(String msg, String flag) {

          Log.e(TAG, "quick初始化失败");
          MLSDK.getInstance().onResult(2, "init fail");
        }
      });

      // On success the host gets result code 4 and then a map with the keys UID, username and
      // token; cancel and failure both report code 5.
      QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {

        @Override
        public void onSuccess(UserInfo userInfo) {
          // Clears a switch marker left by logout(1), so later logouts are reported to the host
          // again.
          switch_type = 0;
          state = SDKState.StateLogined;
          MLSDK.getInstance().onResult(4, "login suc");
          Map<String, String> userInfoMap = new HashMap<String, String>();
          userInfoMap.put("UID", userInfo.getUID());
          userInfoMap.put("username", userInfo.getUserName());
          userInfoMap.put("token", userInfo.getToken());
          MLSDK.getInstance().onLoginResult(userInfoMap);
        }

        @Override
        public void onCancel() {

          Log.e(TAG, "登录取消");
          MLSDK.getInstance().onResult(5, "login fail");
        }

        @Override
        public void onFailed(String msg, String flag) {

          Log.e(TAG, "登录失败:" + msg + flag);
          MLSDK.getInstance().onResult(5, "login fail");
        }
      });

      QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {

        @Override
        public void onSuccess() {
          Log.e(TAG, "onLogout:" + switch_type);
          // The session has ended, so pay() asks for a login again.
          state = SDKState.StateInited;
          // A logout issued by switchLogin (switch_type 1) is kept from the host, which then sees
          // only the login result that follows.
          if (switch_type != 1) {
            MLSDK.getInstance().onLogout();
          }
        }

        @Override
        public void onFailed(String message, String trace) {
          Log.e(TAG, "onLogout:" + message);
        }
      });

      // An account switch inside the channel goes straight to logged in and hands the same
      // three-key map to onSwitchAccount; cancel and failure are ignored.
      QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {

        @Override
        public void onSuccess(UserInfo userInfo) {
          Log.d(TAG, "SwitchAccount---------");
          switch_type = 0;
          state = SDKState.StateLogined;
          MLSDK.getInstance().onResult(4, "login suc");
          Map<String, String> userInfoMap = new HashMap<String, String>();
          userInfoMap.put("UID", userInfo.getUID());
          userInfoMap.put("username", userInfo.getUserName());
          userInfoMap.put("token", userInfo.getToken());
          MLSDK.getInstance().onSwitchAccount(userInfoMap);
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onFailed(String message, String trace) {


        }
      });

      // Pay results map to code 10 on success and code 11 on cancel or failure; the order ids
      // received are not passed on.
      QuickSDK.getInstance().setPayNotifier(new PayNotifier() {

        @Override
        public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {

          Log.d(TAG, "支付成功");
          MLSDK.getInstance().onResult(10, "pay suc");
        }

        @Override
        public void onCancel(String cpOrderID) {

          Log.d(TAG, "支付取消");
          MLSDK.getInstance().onResult(11, "pay fail");
        }

        @Override
        public void onFailed(String cpOrderID, String message, String trace) {

          Log.e(TAG, "支付失败");
          MLSDK.getInstance().onResult(11, "pay fail");
        }
      });

      QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {

        @Override
        public void onSuccess() {
          // A confirmed exit finishes the host activity and then ends the whole process.
          MLSDK.getInstance().getContext().finish();
          System.exit(0);
        }

        @Override
        public void onFailed(String message, String trace) {
        }
      });

      Sdk.getInstance().init(MLSDK.getInstance().getContext(), this.productCode, this.productKey);

    } catch (Exception e) {
      // An exception anywhere above resets the state to StateDefault, so a later login() starts
      // Sdk init again.
      state = SDKState.StateDefault;
      e.printStackTrace();
      MLSDK.getInstance().onResult(2, "init failed." + e.getMessage());
    }

  }



  /**
   * Before init succeeds, this records the request and calls Sdk init, so the init notifier can
   * replay it. Afterwards it checks the network, sets StateLogin and opens the channel login UI on
   * the main thread. The result arrives through the login notifier.
   */
  public void login() {
    if (state.ordinal() < SDKState.StateInited.ordinal()) {
      isExcuteLogin = true;
      Sdk.getInstance().init(MLSDK.getInstance().getContext(), this.productCode, this.productKey);
    } else {
      // When offline it reports code 0 and leaves the state unchanged.
      if (!MLSDKTools.isNetworkAvailable(MLSDK.getInstance().getContext())) {
        MLSDK.getInstance().onResult(0, "The network now is unavailable");
        return;
      }
      state = SDKState.StateLogin;
      MLSDK.getInstance().runOnMainThread(new Runnable() {
        public void run() {
          User.getInstance().login(MLSDK.getInstance().getContext());
        }

      });
    }
  }

  /**
   * The code is stored as switch_type for the logout notifier: 1 hides the logout from the host,
   * and any other value reports it. The channel logout runs on the main thread.
   */
  public void logout(int code) {
    Log.d("quick", "quick sdk logout");
    switch_type = code;
    MLSDK.getInstance().runOnMainThread(new Runnable() {
      public void run() {
        User.getInstance().logout(MLSDK.getInstance().getContext());
      }
    });
  }

  public void toChannelPayExt(Activity ctx, MLPayParams data, Map extParams) {
    // Hands the order to MelreDorPay rather than to the channel Payment used by pay() below.
    MelreDorPay.getInstance().toGetOrder(ctx, data, extParams);

  }

  /**
   * Only the enterGame, upgrade and createRole events build a GameRoleInfo; other event names send
   * nothing. A missing or empty balance or vipLevel becomes "0" and powerNum becomes "1", while
   * the party, profession and friend fields get fixed values.
   */
  public void sendExtraData(MLUserExtraData data) {
    Map<String, String> extraParams = data.getMapUserExtraData();
    if (extraParams == null || extraParams.size() == 0) {
      Log.e(TAG, "sendExtraData params 未设置");
      return;
    }
    if (extraParams.get("eventName").equals("enterGame") || extraParams.get("eventName").equals("upgrade")
        || extraParams.get("eventName").equals("createRole")) {
      String rctime = extraParams.get("roleCTime");
      long roleCreateTime = 0;
      if (rctime != null && rctime.length() > 0) {
        // roleCTime is divided by 1000, so "5500" gives 5. Without it, 0 is sent, but the stored
        // roleCtime keeps its earlier value for pay().
        roleCreateTime = Long.parseLong(rctime) / 1000;
        this.roleCtime = roleCreateTime;
      }
      Log.d(TAG, "roleId:" + extraParams.get("roleId"));
      GameRoleInfo roleInfo = new GameRoleInfo();
      roleInfo.setServerID(extraParams.get("serverId"));
      roleInfo.setServerName(extraParams.get("serverName"));
      roleInfo.setGameRoleName(extraParams.get("roleName"));
      roleInfo.setGameRoleID(extraParams.get("roleId"));
      roleInfo.setGameBalance(extraParams.get("balance") != null && extraParams.get("balance").length() > 0 ? extraParams.get("balance") : "0");
      roleInfo.setVipLevel(extraParams.get("vipLevel") != null && extraParams.get("vipLevel").length() > 0 ? extraParams.get("vipLevel") : "0");
      roleInfo.setGameUserLevel(extraParams.get("roleLevel"));
      roleInfo.setPartyName(this.partyName);
      roleInfo.setRoleCreateTime(roleCreateTime + "");
      roleInfo.setPartyId("1");
      roleInfo.setGameRoleGender("男");
      roleInfo.setGameRolePower(extraParams.get("powerNum") != null && extraParams.get("powerNum").length() > 0 ? extraParams.get("powerNum") : "1");
      roleInfo.setPartyRoleId("default");
      roleInfo.setPartyRoleName("default");
      roleInfo.setProfessionId("1");
      roleInfo.setProfession("default");
      roleInfo.setFriendlist("无");

      // The flag passed to the channel is true only for createRole, which separates role creation
      // from entering the game or levelling up.
      if (extraParams.get("eventName").equals("createRole")) {
        User.getInstance().setGameRoleInfo(MLSDK.getInstance().getContext(), roleInfo, true);
      } else if (extraParams.get("eventName").equals("enterGame") || extraParams.get("eventName").equals("upgrade")) {
        User.getInstance().setGameRoleInfo(MLSDK.getInstance().getContext(), roleInfo, false);
      }
    }

  }

  /**
   * On the main thread, uses the channel's own exit dialog when QuickSDK reports one. Otherwise it
   * shows a local confirm dialog whose positive button calls Sdk exit. A successful Sdk exit
   * reaches the exit notifier registered in initSDK.
   */
  public void exit() {

    MLSDK.getInstance().runOnMainThread(new Runnable() {
      @Override
      public void run() {
        if (QuickSDK.getInstance().isShowExitDialog()) {
          // 打开联运SDK退出框
          Sdk.getInstance().exit(MLSDK.getInstance().getContext());
        } else {
          new AlertDialog.Builder(MLSDK.getInstance().getContext()).setTitle("退出").setMessage("是否退出游戏?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              Sdk.getInstance().exit(MLSDK.getInstance().getContext());
            }
          }).setNegativeButton("取消", null).show();
        }

      }
    });
  }

  /**
   * Needs StateLogined and a network connection; a missing one is reported as code 5 or code 0,
   * and no payment starts. It builds role info from params plus the stored roleCtime, builds the
   * order, and starts the channel payment, whose outcome arrives at the pay notifier.
   */
  public void pay(MLPayParams params) {
    if (!this.isLogined()) {
      MLSDK.getInstance().onResult(5, "The sdk is not logined.");
      return;
    }

    if (!MLSDKTools.isNetworkAvailable(MLSDK.getInstance().getContext())) {
      MLSDK.getInstance().onResult(0, "The network now is unavailable");
      return;
    }

    try {
      GameRoleInfo roleInfo = new GameRoleInfo();
      roleInfo.setServerID(params.getServerId());
      roleInfo.setServerName(params.getServerName());
      roleInfo.setGameRoleName(params.getRoleName());
      roleInfo.setGameRoleID(params.getRoleId());
      roleInfo.setGameUserLevel(params.getRoleLevel() + "");
      roleInfo.setVipLevel(params.getVip());
      roleInfo.setGameBalance(params.getCoinNum() + "");
      roleInfo.setRoleCreateTime(this.roleCtime + "");
      roleInfo.setPartyName(this.partyName);

      OrderInfo orderInfo = new OrderInfo();
      orderInfo.setCpOrderID(params.getOrderID());
      orderInfo.setGoodsName(params.getProductName());
      orderInfo.setGoodsDesc(params.getProductDesc());
      orderInfo.setCount(params.getBuyNum());// 商品数量
      // Amount and unit price both get price / 100.0, so 600 becomes 6.0 whatever buyNum is.
      orderInfo.setAmount(params.getPrice() / 100.0);
      orderInfo.setPrice(params.getPrice() / 100.0);// 商品单价，单位为元
      orderInfo.setGoodsID(params.getProductId());
      // The host order id is sent both as the CP order id and as the extras string.
      orderInfo.setExtrasParams(params.getOrderID());
      Payment.getInstance().pay(MLSDK.getInstance().getContext(), orderInfo, roleInfo);
    } catch (Exception e) {
      // A failure while building or starting the payment is reported as code 11, the same code as
      // a declined payment.
      e.printStackTrace();
      MLSDK.getInstance().onResult(11, "pay failed.exception:" + e.getMessage());
    }
  }



  /**
   * True for StateLogined and any later state; StateLogin, set while the login UI is open, is not
   * enough.
   */
  public boolean isLogined() {
    return state.ordinal() >= SDKState.StateLogined.ordinal();
  }

}
