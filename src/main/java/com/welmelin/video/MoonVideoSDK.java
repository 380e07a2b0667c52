/*
 * A process-wide facade for login, calling, audio routing and camera control. All state lives in
 * the shared AppConfig (phoneManager) and CallManager (manager) singletons. init must run before
 * the call and audio methods; until then they return silently or return defaults. Work runs as
 * background tasks, and callbacks are passed back on the UI thread. destroy tears everything down
 * and clears the singletons, so the next getInstance starts fresh.
 */
package com.welmelin.video;

import tasks.Task;
import tasks.TaskSchedulers;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.view.View;

import app.chat.client.SdkConfig;
import app.proto.ProtoMessages;
import app.callback.EmptyCallback;
import app.client.request.VideoRequestSender;
import app.net.session.impl.HeartbeatManager;
import app.video.call.AppConfig;
import app.video.call.AppState;
import app.video.call.AnswerCallback;
import app.video.call.AudioPlayer;
import app.video.call.CallException;
import app.video.call.CallManager;
import app.video.call.ConnectTask;
import app.video.call.DialTask;
import app.video.call.OnlineStatusCallback;
import app.video.call.VideoSession;

import com.timoon.videolib.R;
import com.welmelin.video.callback.ITCallBack;
import com.welmelin.video.callback.PhoneStatusListener;
import com.welmelin.video.ui.widget.TouchMoveVideoSurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.Request;

public class MoonVideoSDK {

  private Context mContext;
  /**
   * Stays null until init and is cleared by destroy; the call and audio methods test it first.
   */
  private AppConfig phoneManager;
  /**
   * Set in the constructor and cleared by destroy; the camera and view methods test it first.
   */
  private CallManager manager;

  private static MoonVideoSDK moonVideoSDK;

  private MoonVideoSDK(Context context) {
    TaskSchedulers.ensureInstance();

    mContext = context;

    // The shared CallManager is initialised with the context once, here, for the life of this
    // instance.
    manager = CallManager.getInstance();
    manager.init(mContext);

  }

  /**
   * This method is synchronized, so concurrent first calls build only one instance. The context is
   * used only when the instance is created; later arguments are ignored.
   */
  public static synchronized MoonVideoSDK getInstance(final Context context) {
    if (moonVideoSDK == null) {
      moonVideoSDK = new MoonVideoSDK(context);
    }
    return moonVideoSDK;
  }

  private void testPlay() {
    AppState state = AppState.getInstance();

    state.audioPlayer.initAudioTrack();
    state.audioPlayer.startPlayback();
  }

  public void destroy() {

    //关闭回调,置空manager
    try {
      // A CallException from closing is ignored so the rest of the teardown still runs.
      manager.videoClient.close();
    } catch (CallException ex) {
    }
    manager.videoClient = null;
    manager.authManager = null;
    manager.connector = null;
    manager.messageDispatcher = null;
    ((HeartbeatManager) manager.heartbeatManager).stop();
    manager.heartbeatManager = null;
    manager.session = null;
    manager.audioManager = null;
    manager.playback = null;
    // Unregistering the manager keeps the shared AppConfig's listener list from holding the
    // discarded CallManager.
    AppConfig.getInstance().statusListeners.remove(manager);
    CallManager.instance = null;
    manager = null;

    if (phoneManager == null) {
      // Never initialised: the AppConfig that CallManager used is cleaned up all the same.
      phoneManager = AppConfig.getInstance();
    }
    if (phoneManager.chatClient != null) {
      // manualLogout is set before the channel closes, and loginChatSDK clears it again.
      phoneManager.manualLogout = true;
      if (phoneManager.chatClient.channel != null) {
        phoneManager.chatClient.channel.close();
      }
      phoneManager.chatClient = null;
    }
    if (phoneManager.idleTimer != null) {
      // The listener is detached before the timer reference is dropped.
      phoneManager.idleTimer.listener = null;
      phoneManager.idleTimer = null;
    }
    if (phoneManager.httpClient != null) {
      phoneManager.httpClient = null;
    }
    phoneManager.audioManager = null;
    phoneManager.requestSender = null;
    phoneManager.sdkConfig = null;
    phoneManager.statusListeners.clear();
    AppConfig.instance = null;
    phoneManager = null;
    mContext = null;

    // Together with clearing CallManager.instance and AppConfig.instance, this makes the next
    // getInstance build a new SDK and CallManager.
    moonVideoSDK = null;

  }

  /**
   * Only the first call after construction or destroy configures anything. Later calls, even with
   * a different appId or appSecret, are ignored while phoneManager is set. Existing SdkConfig and
   * AudioPlayer instances are reused, and the credentials are written into the shared SdkConfig.
   */
  public void init(final String appId, final String appSecret) {

    if (phoneManager == null) {
      phoneManager = AppConfig.getInstance();
      phoneManager.audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
      phoneManager.requestSender = new VideoRequestSender();
      if (SdkConfig.instance == null) {
        SdkConfig.instance = new SdkConfig();
      }
      phoneManager.sdkConfig = SdkConfig.instance;
      phoneManager.sdkConfig.appId = appId;
      phoneManager.sdkConfig.appSecret = appSecret;
      if (AudioPlayer.instance == null) {
        AudioPlayer.instance = new AudioPlayer(phoneManager.handler);
      }
      phoneManager.audioPlayer = AudioPlayer.instance;
    }

  }

  public boolean isinit() {

    return phoneManager != null;
  }

  public Context getContext() {
    return mContext;
  }

  /**
   * Resets the retry counter and manualLogout, then connects on a background thread. Before init
   * it does nothing.
   */
  public void loginChatSDK(final String uid) {

    if (phoneManager != null) {
      phoneManager.retryCount.set(0);
      phoneManager.manualLogout = false;
      Task.callInBackground(new ConnectTask(phoneManager, uid));
    }
  }


  /**
   * Unlike destroy, this keeps the chatClient object after closing its channel, so a later
   * loginChatSDK works on the same AppConfig.
   */
  public void logoutChatSDK() {

    if (phoneManager == null) {
      return;
    }
    try {
      CallManager.getInstance().videoClient.close();
    } catch (CallException ex) {
    }
    if (phoneManager.chatClient != null) {
      phoneManager.manualLogout = true;
      if (phoneManager.chatClient.channel != null) {
        phoneManager.chatClient.channel.close();
      }
    }
  }

  public void startCalling(final String toUid, final int phoneType, ITCallBack callBack) {
    startCalling(toUid, phoneType, null, callBack);
  }

  /**
   * The callback is wrapped so that results reach it on the UI thread. The call is rejected with
   * code 3 and an empty message while a system call is active or the state is not PHONE_IDLE.
   * Before init, callBack is never invoked.
   */
  public void startCalling(final String toUid, final int phoneType, final String callerName,
                           ITCallBack callBack) {
    if (phoneManager == null) {
      return;
    }
    ITCallBack mainCallBack = new MainThreadCallback(this, callBack);
    if (phoneManager.systemPhoneCalling) {
      mainCallBack.onError(3, "");
      return;
    }
    if (phoneManager.state != PhoneStatus.PHONE_IDLE) {
      mainCallBack.onError(3, "");
      return;
    }
    // The state is set to PHONE_CALL_BEFORE before the dial task is queued, so a further
    // startCalling is rejected with code 3 until the state returns to PHONE_IDLE.
    phoneManager.callDirection = PhoneStatus.CALL_OUT;
    phoneManager.state = PhoneStatus.PHONE_CALL_BEFORE;
    phoneManager.phoneType = phoneType;
    phoneManager.toUid = toUid;
    phoneManager.sendState(PhoneStatus.PHONE_CALL_BEFORE, PhoneStatus.ACTION_INVITE_SEND, false);
    Task.callInBackground(new DialTask(phoneManager, toUid, callerName, phoneType,
      mainCallBack));
  }

  public void hanup() {
    if (phoneManager != null) {
      phoneManager.hangUp(false);
    }
  }

  /**
   * startCalling reads this flag and refuses to dial while it is true.
   */
  public void setSystemPhoneCalling(boolean calling) {
    if (phoneManager != null) {
      phoneManager.systemPhoneCalling = calling;
    }
  }

  public String toUid() {

    return phoneManager != null ? phoneManager.toUid : null;
  }

  public void cancel() {
    if (phoneManager == null) {
      return;
    }
    // The pending timeout is removed first so it cannot fire after the call is cancelled.
    phoneManager.handler.removeCallbacks(phoneManager.timeoutTask);
    //cancle远端用户通话清理
    try {
      phoneManager.chatClient.cancel(phoneManager.room.getRoomId());
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    phoneManager.cancelCall(PhoneStatus.ACTION_CANCLE_SEND);

  }

  /**
   * Both results from the answer request are forwarded to callBack on the UI thread.
   */
  public void answer(final ITCallBack callBack) {
    if (phoneManager == null) {
      return;
    }
    //main thread
    ITCallBack uiCallBack = new ITCallBack() {
      @Override
      public void onSuccess() {
        Task.call(new Callable<Void>() {
          @Override
          public Void call() throws Exception {
            callBack.onSuccess();
            return null;
          }
        }, Task.UI_THREAD_EXECUTOR, null);
      }

      @Override
      public void onError(final int code, final String msg) {
        Task.call(new Callable<Void>() {
          @Override
          public Void call() throws Exception {
            callBack.onError(code, msg);
            return null;
          }
        }, Task.UI_THREAD_EXECUTOR, null);
      }
    };

    phoneManager.handler.removeCallbacks(phoneManager.timeoutTask);
    // If no room exists, the call is hung up instead of answered, and callBack is not invoked on
    // this path.
    if (phoneManager.room == null) {
      phoneManager.hangUp(false);
    } else {
      phoneManager.state = PhoneStatus.PHONE_PICKUP_WAITING;
      phoneManager.sendState(PhoneStatus.PHONE_PICKUP_WAITING, PhoneStatus.ACTION_PICKUP_SEND,
        false);
      // The answer request goes to the host and port from body, with the user id and room id, and
      // AnswerCallback receives the UI-thread wrapper.
      phoneManager.requestSender.sendRequest(phoneManager.body.getHost(),
        phoneManager.body.getPort(),
        phoneManager.userId, phoneManager.room.getRoomId(),
        new AnswerCallback(phoneManager, uiCallBack));
    }
  }

  public void refuse() {
    if (phoneManager == null) {
      return;
    }
    phoneManager.handler.removeCallbacks(phoneManager.timeoutTask);
    //发送服务端消息  异常捕获
    try {
      List<ProtoMessages.CallExtraParam> list = new ArrayList<>();
      ProtoMessages.CallExtraParam param = ProtoMessages.CallExtraParam.newBuilder()
        .setKey("reason")
        .setVal("refuse").build();
      list.add(param);
      phoneManager.chatClient.hangUp(phoneManager.room.getRoomId(), list);
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    phoneManager.state = PhoneStatus.PHONE_IDLE;
    phoneManager.sendState(PhoneStatus.PHONE_IDLE, PhoneStatus.ACTION_REFUSE_SEND, false);
    phoneManager.clearCall();
  }

  public void changetoVoice() {
    if (phoneManager != null) {
      // Unlike changetoVoicePickUp, this passes false and discards the result through an empty
      // callback.
      phoneManager.changeToVoice(new EmptyCallback(), false);
    }
  }

  public void changetoVoicePickUp(final ITCallBack callBack) {
    if (phoneManager != null) {
      //main thread
      ITCallBack uiCallBack = new ITCallBack() {
        @Override
        public void onSuccess() {
          Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
              callBack.onSuccess();
              return null;
            }
          }, Task.UI_THREAD_EXECUTOR, null);
        }

        @Override
        public void onError(final int code, final String msg) {
          Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
              callBack.onError(code, msg);
              return null;
            }
          }, Task.UI_THREAD_EXECUTOR, null);
        }
      };

      phoneManager.changeToVoice(uiCallBack, true);
    }
  }


  public int getPhoneType() {

    // Returns 0 before init.
    return phoneManager != null ? phoneManager.phoneType : 0;
  }

  public int getCurrentStatus() {

    // Returns 0 before init, which equals PHONE_IDLE.
    return phoneManager != null ? phoneManager.state : 0;
  }


  public void addPhoneStatusListener(PhoneStatusListener listener) {
    if (phoneManager == null) {
      return;
    }

    // Duplicate listeners, judged by equals, are skipped.
    if (!phoneManager.statusListeners.contains(listener)) {
      phoneManager.statusListeners.add(listener);
    }
  }

  public void removePhoneStatusListener(PhoneStatusListener listener) {
    if (phoneManager == null) {
      return;
    }
    phoneManager.statusListeners.remove(listener);
  }

  public boolean isCallOut() {
    return phoneManager != null && phoneManager.callDirection == PhoneStatus.CALL_OUT;

  }

  public boolean isCalling() {
    return phoneManager != null && phoneManager.isCalling();
  }

  public boolean isCallIn() {
    return phoneManager != null && phoneManager.callDirection == PhoneStatus.CALL_IN;
  }

  public void setSoundType(boolean isSpeaker) {
    if (phoneManager == null) {
      return;
    }
    // Requests are ignored while ringing or in a call, and neither the flag nor the route changes
    // then. In PHONE_PICKUP, for example, the change is applied.
    int status = phoneManager.state;
    if (status != PhoneStatus.PHONE_RING && status != PhoneStatus.PHONE_CALL) {
      phoneManager.speakerOn = isSpeaker;
      if (isSpeaker) {
        phoneManager.useSpeaker();
      } else {
        phoneManager.useEarpiece();
      }
    }

  }

  /**
   * Toggles the route and the flag in any call state, unlike setSoundType.
   */
  public void changeSoundType() {
    if (phoneManager == null) {
      return;
    }
    if (phoneManager.speakerOn) {
      phoneManager.useEarpiece();
      phoneManager.speakerOn = false;
    } else {
      phoneManager.useSpeaker();
      phoneManager.speakerOn = true;
    }

  }


  /**
   * Sets the audio mode and speakerphone directly without touching speakerOn, so toLastSound and
   * changeSoundType still use the earlier choice.
   */
  public void toHeadSet() {
    if (phoneManager == null) {
      return;
    }
    AudioManager audioManager = phoneManager.audioManager;
    audioManager.setMode(AudioManager.MODE_NORMAL);
    audioManager.setSpeakerphoneOn(false);
  }

  /**
   * Acts only in PHONE_PICKUP. Audio calls always go to the speaker, and video calls follow
   * speakerOn; any other state leaves the route unchanged.
   */
  public void toLastSound() {
    if (phoneManager == null) {
      return;
    }
    //判断前一个状态
    boolean isAudio = false, isVideo = false;

    int phoneType = phoneManager.phoneType;
    int status = phoneManager.state;
    if (phoneType == PhoneStatus.PHONE_AUDIO && status == PhoneStatus.PHONE_PICKUP) {
      isAudio = true;
    }

    if (phoneType == PhoneStatus.PHONE_VIDEO && status == PhoneStatus.PHONE_PICKUP) {
      isVideo = true;
    }

    if (isAudio) {
      phoneManager.useSpeaker();
    } else if (isVideo) {
      if (phoneManager.speakerOn) {
        phoneManager.useSpeaker();
      } else {
        phoneManager.useEarpiece();
      }
    }
  }


  /**
   * Toggles the muted flag, so a second call clears it.
   */
  public void setMute() {
    if (phoneManager == null) {
      return;
    }
    if (phoneManager.muted) {
      phoneManager.muted = false;
    } else {
      phoneManager.muted = true;
    }
  }


  /**
   * Acts only while a camera is open. The preview is stopped before cameraId changes and then
   * restarted; any id other than front becomes front.
   */
  public void changeCamera() {
    if (manager != null) {
      VideoSession session = manager.session;
      if (session.cameraPreview.camera != null) {
        session.cameraPreview.stop();
        if (session.cameraPreview.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
          session.cameraPreview.cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        } else {
          session.cameraPreview.cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        session.cameraPreview.start();
      }
    }
  }

  /**
   * Preview and decoding are stopped, and both views are hidden while they swap. The local view is
   * raised when topShow is set. The frame callback then moves to whichever view is set to decode.
   */
  public void chageView() {
    //test 切换本地和远程view
    if (manager != null) {
      VideoSession session = manager.session;
      if (session.localView instanceof TouchMoveVideoSurfaceView) {
        session.cameraPreview.stop();
        session.stopDecoding();
        TouchMoveVideoSurfaceView localView =
          (TouchMoveVideoSurfaceView) session.localView;
        TouchMoveVideoSurfaceView remoteView =
          (TouchMoveVideoSurfaceView) session.remoteView;
        localView.setVisibility(View.GONE);
        remoteView.setVisibility(View.GONE);
        localView.switchView();
        remoteView.switchView();
        localView.setVisibility(View.VISIBLE);
        remoteView.setVisibility(View.VISIBLE);
        if (localView.topShow) {
          localView.setZOrderOnTop(true);
          localView.setZOrderMediaOverlay(true);
        }
        //设置渲染的view
        if (localView.codeStatus == TouchMoveVideoSurfaceView.SurfaceView_DECODE) {
          session.decoder.player.frameCallback = localView;
        } else if (remoteView.codeStatus == TouchMoveVideoSurfaceView.SurfaceView_DECODE) {
          session.decoder.player.frameCallback = remoteView;
        }
        // If neither view has codeStatus 0, the previous render view is kept and enabled is still
        // set.
        session.decoder.player.enabled = true;
      }

    }
  }

  public void openCamera() {
    if (manager != null) {
      // Does nothing before the constructor has set manager or after destroy.
      manager.session.cameraPreview.start();
    }
  }

  public void stopCamera() {
    if (manager != null) {
      manager.session.cameraPreview.stop();
    }
  }


  /**
   * The listener is wrapped so that connect and disConnect run on the UI thread. Before init
   * nothing is stored, so it must be set after init.
   */
  public void setChatSDKListener(final ChatSDKListener listener) {

    if (phoneManager != null) {
      phoneManager.chatSDKListener = new ChatSDKListener() {
        @Override
        public void connect() {
          Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
              listener.connect();
              return null;
            }
          }, Task.UI_THREAD_EXECUTOR, null);
        }

        @Override
        public void disConnect() {
          Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {

              listener.disConnect();
              return null;
            }
          }, Task.UI_THREAD_EXECUTOR, null);
        }
      };
    }
  }


  public boolean isLogin() {
    return phoneManager != null && phoneManager.loggedIn;
  }

  public boolean isConnect() {
    return phoneManager != null && phoneManager.isConnected();
  }

  public void checkUserOnline(final String uid, UserOnlineListener listener) {
    if (phoneManager != null) {
      // The host comes from a system property with a built-in default, and the path carries the
      // appId and uid.
      Request request = new Request.Builder()
        .url("http://" + System.getProperty("moonvideo.search.host", "chat.service.example:80") + "/channel/api/search/" + phoneManager.sdkConfig.appId + "/" + uid)
        .build();
      // enqueue returns at once; OnlineStatusCallback receives the response on OkHttp's background
      // thread.
      phoneManager.httpClient.newCall(request).enqueue(new OnlineStatusCallback(phoneManager, listener));
    }
  }

  public void playdefaultRing(final Context context) {
    if (phoneManager != null) {
      // The ring is routed to the speaker before playback starts.
      phoneManager.useSpeaker();
      phoneManager.audioPlayer.play(context, R.raw.ring_music, true);
    }
  }

  public void playdefaultcall(final Context context) {
    if (phoneManager != null) {
      int phoneType = phoneManager.phoneType;
      // Video calls use the speaker. Audio calls use the earpiece and also clear speakerOn, which
      // the video branch leaves unchanged.
      if (phoneType == PhoneStatus.PHONE_VIDEO) {
        phoneManager.useSpeaker();
      } else {
        phoneManager.useEarpiece();
        phoneManager.speakerOn = false;
      }

      phoneManager.audioPlayer.play(context, R.raw.call_music, true);
    }
  }

  public void stopplay() {
    // The player is released and nulled, so a repeat call finds it null and does nothing.
    if (phoneManager != null && phoneManager.audioPlayer.player != null) {
      phoneManager.audioPlayer.player.stop();
      phoneManager.audioPlayer.player.release();
      phoneManager.audioPlayer.player = null;
    }
  }

  public interface UserOnlineListener {
    public void userOnline(boolean online);
  }

  public interface ChatSDKListener {
    public void connect();

    public void disConnect();
  }

}
