/*
 * Singleton entry point of a chat SDK. init wires up the login and session managers, audio
 * playback, voice upload, crash reporting and a background "download" thread, and reads the server
 * host from manifest meta-data. Friend, notice and history requests are request subclasses whose
 * callbacks fan out to the shared generalListeners vector, each iterating a toArray snapshot.
 * Resource downloads are queued to DownloadHandler, checked against pendingResIds so the same
 * resource is not fetched twice at once, and their results are posted back through the handler
 * created in init. So init must run before downloadRes, and on a thread with a Looper. Chat calls
 * are delegated to ChatSession objects taken from SessionManager.
 */
package com.weldazo.sdk.qplus.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.weldazo.sdk.qplus.api.codec.AudioPlayer;
import com.weldazo.sdk.qplus.api.codec.PlayListener;
import com.weldazo.sdk.qplus.api.codec.VoiceUploader;
import com.weldazo.sdk.qplus.api.login.LoginError;
import com.weldazo.sdk.qplus.api.login.LoginManager;
import com.weldazo.sdk.qplus.api.login.LoginUtils;
import com.weldazo.sdk.qplus.api.login.QPlusGeneralListener;
import com.weldazo.sdk.qplus.api.session.ChatSession;
import com.weldazo.sdk.qplus.api.session.QPlusGroupListener;
import com.weldazo.sdk.qplus.api.session.QPlusSingleChatListener;
import com.weldazo.sdk.qplus.api.session.SessionManager;
import com.weldazo.sdk.qplus.api.session.beans.QPlusBigImageMessage;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessage;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessageType;
import com.weldazo.sdk.qplus.api.session.beans.QPlusVoiceMessage;
import com.weldazo.sdk.qplus.crash.CrashReportSetup;
import com.weldazo.sdk.qplus.net.PacketDispatcher;
import com.weldazo.sdk.qplus.http.request.AddFriendRequest;
import com.weldazo.sdk.qplus.http.request.ChatHistoryRequest;
import com.weldazo.sdk.qplus.http.request.DeleteFriendRequest;
import com.weldazo.sdk.qplus.http.request.FileDownloadRequest;
import com.weldazo.sdk.qplus.http.request.GetFileRequest;
import com.weldazo.sdk.qplus.http.request.NoticeListRequest;
import com.weldazo.sdk.qplus.http.request.UserListRequest;
import com.weldazo.sdk.qplus.storage.ByteUtils;
import com.weldazo.sdk.qplus.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class QPlusAPI {
	/**
	 * Stays null until init creates it, and downloadRes calls it without a check, so init must
	 * come first.
	 */
	private DownloadHandler downloadHandler = null;

	/**
	 * Always kept registered: removeGeneralListeners re-adds it after clearing. It empties its
	 * sentIds when login is cancelled and when logout reports no error.
	 */
	private ResetOnLogoutListener generalListener = new ResetOnLogoutListener();//判断reset是否需要登出监听

	/**
	 * Declared as List but built as a Vector; the cast in init depends on that. Callers loop over
	 * toArray copies, so a listener that adds or removes listeners during a callback does not
	 * disturb the loop.
	 */
	List<QPlusGeneralListener> generalListeners = new Vector<QPlusGeneralListener>();
	
	private QPlusAPI() {
		
	}
	
	private static QPlusAPI instance = null;
	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static QPlusAPI getInstance() {
		if (instance == null) {
			instance = new QPlusAPI();
		}
		return instance;
	}
	
	Handler handler;
	public void init(String tokenStr, Context context) {

		// new Handler() binds to the calling thread's Looper, so every result posted through it
		// runs on the thread that first called init. Later init calls keep the first handler.
		if (handler == null) {
			handler = new Handler();
		}
		LoginManager.getInstance().setToken(tokenStr);
		LoginManager.getInstance().setContext(context);
		LoginManager.getInstance().registerNetworkReceiver(context);

		SessionManager.getInstance().setContext(context);
		// The cast only succeeds because generalListeners is initialised as a Vector.
		LoginManager.getInstance().setListeners((Vector<QPlusGeneralListener>) generalListeners);
		
		// The return value is discarded; the call only makes the player instance exist before it
		// is first used.
		AudioPlayer.getInstance();
		VoiceUploader.getInstance().start();

		Logger.init(context, false);
		// addGeneralListener skips listeners already present, so calling init again does not
		// register the internal listener twice.
		addGeneralListener(generalListener);

		CrashReportSetup.getInstance(context.getApplicationContext()).start();
		
		// Locked on this, the same monitor the listener methods use, so two init calls cannot both
		// see null and start two download threads.
		synchronized (this) {
			if (downloadHandler == null) {
				HandlerThread thread = new HandlerThread("download", Process.THREAD_PRIORITY_BACKGROUND);
				thread.start();
				downloadHandler = new DownloadHandler(thread.getLooper());
			}
		}

		// getApiUrl throws when the key is missing or unreadable. In that case serverHost keeps
		// its previous value and only an error is logged.
		try {
			LoginManager.serverHost = getApiUrl(context,"QPLUS_API_URL");
		}catch (Exception e){
			Logger.error("QPLUS_API","not set ip for qplus api，use default ip ： "+ LoginManager.serverHost+",please set QPLUS_API_URL in AndroidManifest.xml <application> tag");
		}
	}

	/**
	 * Looks up an application-level meta-data entry by name and returns it as a string. For
	 * example, a meta-data entry named QPLUS_API_URL returns its value through toString, so a
	 * non-string value also comes back as text. It throws RuntimeException when the package is not
	 * found or the key is absent.
	 */
	private static  String getApiUrl( Context context,String name) {
		PackageManager pm = context.getPackageManager();
		Object value = null;
		try {
			ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (applicationInfo != null && applicationInfo.metaData != null) {
				value = applicationInfo.metaData.get(name);
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not read the name in the manifest file.", e);
		}
		if (value == null) {
			throw new RuntimeException("The name '" + name + "' is not defined in the manifest file's meta data.");
		}
		return value.toString();
	}

	/**
	 * 添加QPlus基础状态监听
	 * @param listener
	 */
	public void addGeneralListener(QPlusGeneralListener listener) {
		// contains uses equals, so adding a listener that is already registered does nothing.
		synchronized (this) {
			if (generalListeners != null) {
				if (!generalListeners.contains(listener))
					generalListeners.add(listener);
			}
		}
	}

	/**
	 * 移除QPlus基础状态监听
	 * 
	 * @param listener
	 */
	public boolean removeGeneralListener(QPlusGeneralListener listener) {
		synchronized (this) {
			// Returns false when the listener was not registered.
			return generalListeners != null ? generalListeners.remove(listener) : false;
		}
	}

	/**
	 * 移除所有QPlus基础状态监听
	 */
	public void removeGeneralListeners() {
		synchronized (this) {
			if (generalListeners != null) {
				generalListeners.clear();
			}
			// The monitor is re-entrant, so this nested synchronized call does not block.
			// Re-adding the internal listener means clearing never leaves it unregistered.
			addGeneralListener(generalListener);
		}
	}

	/**
	 * 请求好友列表
	 */
	public void reqGetFriendList() {
		// onUserList stores the list and onSuccess delivers it, so listeners get whatever was
		// stored there, or null if onUserList never ran. These callbacks are not posted to
		// handler; they run on whatever thread the request invokes them on.
		UserListRequest request = new UserListRequest(LoginUtils.userId, LoginUtils.userKey) {
			private ArrayList<String> friends = null;

			@Override
			public void onUserList(int chatState, ArrayList<String> users) {
				super.onUserList(chatState, users);
				friends = users;
			}

			@Override
			public void onError(int errCode) {
				super.onError(errCode);
				if (generalListeners != null) {
					Object[] array = generalListeners.toArray();
					for (Object o : array) {
						((QPlusGeneralListener) o).onGetFriendList(null);
					}
				}
			}

			@Override
			public void onSuccess() {
				if (generalListeners != null) {
					Object[] array = generalListeners.toArray();
					for (Object o : array) {
						((QPlusGeneralListener) o).onGetFriendList(friends);
					}
				}
			}
		};
		request.resetType(0);
		request.runWith(LoginUtils.serverUrl);
	}
	
	/**
	 * 添加好友
	 * @param user
	 */
	public void reqAddFriend(final String user) {
		// Every listener is told the requested user and a true or false outcome; failure is
		// reported after super.onError.
		AddFriendRequest req = new AddFriendRequest(LoginUtils.userId, LoginUtils.userKey) {
			
			@Override
			public void onSuccess() {
				if (generalListeners != null) {
					Object[] array = generalListeners.toArray();
					for (Object o : array) {
						((QPlusGeneralListener) o).onAddFriend(user, true);
					}
				}
			}
			
			@Override
			public void onError(int errCode) {
				super.onError(errCode);
				if (generalListeners != null) {
					Object[] array = generalListeners.toArray();
					for (Object o : array) {
						((QPlusGeneralListener) o).onAddFriend(user, false);
					}
				}
			}
		};
		req.setFriendId(0, user);
		req.runWith(LoginUtils.serverUrl);
	}
	
	/**
	 * 删除好友
	 * @param user
	 */
	public void reqDeleteFriend(final String user) {
		// Mirrors reqAddFriend: each listener gets the user id and whether the delete succeeded or
		// failed.
		DeleteFriendRequest req = new DeleteFriendRequest(LoginUtils.userId, LoginUtils.userKey) {
			
			@Override
			public void onSuccess() {
				if (generalListeners != null) {
					Object[] array = generalListeners.toArray();
					for (Object o : array) {
						((QPlusGeneralListener) o).onDeleteFriend(user, true);
					}
				}
			}
			
			@Override
			public void onError(int errCode) {
				super.onError(errCode);
				if (generalListeners != null) {
					Object[] array = generalListeners.toArray();
					for (Object o : array) {
						((QPlusGeneralListener) o).onDeleteFriend(user, false);
					}
				}
			}
		};
		req.setFriendId(0, user);
		req.runWith(LoginUtils.serverUrl);
	}
	
	
	/**
	 * 下载资源，回调会在GeneralListener的OnGetRes反馈
	 * @param msg 含有资源的消息
	 * @param path 保存路径
	 * @param onProgressListener 进度监听
	 */
	public void downloadRes(QPlusMessage msg, String path, QPlusProgressListener onProgressListener){
		// Returns at once; the work runs later on the background download thread.
		downloadHandler.enqueueDownload(msg, path, onProgressListener);
	}

	/**
	 * Runs on the background "download" thread. pendingResIds holds voice resource IDs and
	 * big-image URLs that are in flight. Each entry is removed on the handler thread once its
	 * result has been reported, which allows the same resource to be requested again.
	 */
	final class DownloadHandler extends Handler {
		final class DownloadRequest {
			QPlusMessage message;
			QPlusProgressListener listener;
			public DownloadRequest(QPlusMessage message, QPlusProgressListener listener) {
				super();
				this.message = message;
				this.listener = listener;
			}
			
			
		}
		
		//防重复下载资源
		Vector<String> pendingResIds;
		
		private QPlusAPI api;
		public DownloadHandler(Looper looper) {
			super(looper);
			// The DownloadHandler keeps a reference to its outer QPlusAPI so the anonymous
			// requests below can reach its handler and listeners.
			api = QPlusAPI.this;
			pendingResIds = new Vector<String>();
		}
		
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Matches DOWNLOAD_RES_MSG in enqueueDownload.
			case 1:
				DownloadRequest request = (DownloadRequest) msg.obj;
				final QPlusMessage queuedMessage = request.message;
				QPlusMessageType type = queuedMessage.getType();
				switch (type) { 
				// Voice messages are keyed by resource ID in pendingResIds.
				case VOICE:
				case VOICE_FILE:

					//音频文件
					final DownloadHandler downloader = this;
					final QPlusAPI api = this.api;
					final QPlusVoiceMessage message = (QPlusVoiceMessage) queuedMessage;
					final String path = msg.getData().getString("path");
					final QPlusProgressListener listener = request.listener;
					
					// The check and the add happen under one lock. If two requests for ID "a" are
					// queued back to back, the first adds "a", and the second finds it and returns
					// without any onGetRes callback.
					synchronized (pendingResIds) {
						// With no resource ID there is nothing to download, so failure is posted
						// to the listeners and nothing is added to pendingResIds.
						if (message == null || TextUtils.isEmpty(message.getResID())) {
							api.handler.post(new Runnable() {
								
								@Override
								public void run() {

									if (api.generalListeners != null) {
										Object[] array = api.generalListeners.toArray();
										for (Object o : array) {
											((QPlusGeneralListener) o).onGetRes(message, false);
										}
									}
									synchronized (downloader.pendingResIds) {
										downloader.pendingResIds.remove(message.getResID());
									}
								}
							});
							return;
						}
						
						if (pendingResIds.contains(message.getResID())) {
							return;
						} else {
							pendingResIds.add(message.getResID());
						}
					}
					 
					// onFinished stores the file and duration on the message itself. onSuccess
					// then reports success only if a file was actually set.
					GetFileRequest fileReq = new GetFileRequest( LoginUtils.userId,LoginUtils.userKey,path) {

						@Override
						public void onFinished(File resFile, int duration) {
							message.setResFile(resFile);
							message.setDuration(duration);
						}
						
						@Override
						public void onSuccess() {
							api.handler.post(new Runnable() {
								
								@Override
								public void run() {

									if (api.generalListeners != null) {
										Object[] array = api.generalListeners.toArray();
										for (Object o : array) {
											// Success depends on the message holding a file, not
											// only on onSuccess having been called.
											if (message.getResFile() != null) {
												((QPlusGeneralListener) o).onGetRes(message, true);
												
											} else {
												((QPlusGeneralListener) o).onGetRes(message, false);
											}
										}
									}
									
									synchronized (downloader.pendingResIds) {
										downloader.pendingResIds.remove(message.getResID());
									}
								}
							});
						}
						

						// Progress is posted to the handler thread so the optional listener gets
						// updates on the same thread as onGetRes.
						@Override
						public void onProgress(final float progress) {
							super.onProgress(progress);

							api.handler.post(new Runnable() {
								
								@Override
								public void run() {
									if (listener != null) {
										listener.onProgressUpdate(message, progress);
									}
								}
							});
						}
						
						@Override
						public void onError(int errCode) {
							// On failure, listeners are told false and the ID is released so a
							// later request can retry.
							api.handler.post(new Runnable() {
								
								@Override
								public void run() {
									if (api.generalListeners != null) {
										Object[] array = api.generalListeners.toArray();
										for (Object o : array) {
											((QPlusGeneralListener) o).onGetRes(message, false);
										}
									}
									
									synchronized (downloader.pendingResIds) {
										downloader.pendingResIds.remove(message.getResID());
									}
								}
							});
						}
					};

					// The server file is identified by the message's resource ID; the local
					// destination path was given to the constructor.
					fileReq.setFileId(message.getResID());

					fileReq.executeWithMode(LoginUtils.serverUrl,fileReq, 1);
					break;
					
				// Big images are keyed by resource URL instead of an ID.
				case BIG_IMAGE:
					//大图，按资源地址下载
					final DownloadHandler imageDownloader = this;
					final QPlusAPI imageApi = this.api;
					final QPlusBigImageMessage imageMessage = (QPlusBigImageMessage) queuedMessage;
					final String imagePath = msg.getData().getString("path");
					final QPlusProgressListener imageListener = request.listener;

					synchronized (pendingResIds) {
						// An empty URL fails at once through the handler, and nothing is added to
						// pendingResIds.
						if (imageMessage == null || TextUtils.isEmpty(imageMessage.getResURL())) {
							imageApi.handler.post(new Runnable() {
								
								@Override
								public void run() {

									if (imageApi.generalListeners != null) {
										Object[] array = imageApi.generalListeners.toArray();
										for (Object o : array) {
											((QPlusGeneralListener) o).onGetRes(imageMessage, false);
										}
									}
									synchronized (imageDownloader.pendingResIds) {
										imageDownloader.pendingResIds.remove(imageMessage.getResURL());
									}
								}
							});
							return;
						}

						// The same duplicate check as for voice: a second request for a URL
						// already in flight is dropped silently.
						if (pendingResIds.contains(imageMessage.getResURL())) {
							return;
						} else {
							pendingResIds.add(imageMessage.getResURL());
						}
					}

					// BigImageRequest posts the outcome and removes the URL from pendingResIds
					// itself.
					BigImageRequest imageRequest = new BigImageRequest(imageApi,
							imageMessage.getResURL(), imagePath,LoginUtils.userId,LoginUtils.userKey, imageMessage,
							imageDownloader, imageListener);
					imageRequest.executeWithMode(imageMessage.getResURL(),
							imageRequest, 0);
					break;
				// Message types other than voice and big image cannot be downloaded. Failure is
				// posted at once and pendingResIds is left unchanged.
				default:
					//不支持下载的消息类型，直接回调失败
					final DownloadHandler owner = this;
					this.api.handler.post(new Runnable() {
						
						@Override
						public void run() {

							if (owner.api.generalListeners != null) {
								Object[] array = owner.api.generalListeners.toArray();
								for (Object o : array) {
									((QPlusGeneralListener) o).onGetRes(queuedMessage, false);
								}
							}
						}
					});
					return;
				}
				
				break;

			default:
				break;
			}
			
		}
		
		public final void enqueueDownload(QPlusMessage message, String path, QPlusProgressListener listener) {
			// Must equal the value handled in handleMessage, or the request falls through to the
			// default case and is ignored.
			final int DOWNLOAD_RES_MSG = 1;
			
			Message msg = new Message();
			msg.what = DOWNLOAD_RES_MSG;
			msg.obj = new DownloadRequest(message, listener);

			// The save path travels in the message Bundle and is read back with
			// getData().getString("path").
			Bundle bundle = new Bundle();
			bundle.putString("path", path);
			msg.setData(bundle);
			
			// Messages queue on the download Looper and are handled one at a time, in the order
			// they were sent.
			sendMessage(msg);
		}
	}
	
	public void reqGetNoticeList() {
		// NoticesRequest reports directly to generalListeners on its own callback thread, without
		// posting to handler.
		new NoticesRequest(this,LoginUtils.userId,LoginUtils.userKey).runWith(LoginUtils.serverUrl);
	}

	public void reqGetHistoryMessages(int type, String targetChatID, QPlusMessage baseMsg, int count) {
		// Only friend and group targets with count above zero and a non-empty target ID send a
		// request. For example, count 0 or an empty ID returns without any listener callback.
		if ((type == ChatTargetType.Friend || type == ChatTargetType.Group) && count > 0 && targetChatID != null && targetChatID.length() > 0) {
			ChatHistoryRequest request = new HistoryRequest(this,LoginUtils.userId,LoginUtils.userKey);
			request.setHistoryQuery(targetChatID, type, baseMsg, count);
			request.runWith(LoginUtils.serverUrl);
		}
	}
	

	/**
	 * base func<br>
	 * 登陆，登陆结果在QPlusGeneralListener反馈
	 * @param userId 用户id
	 */
	public void login(String userId) {
		// The limit is on the byte length from ByteUtils.stringToBytes: 36 bytes is accepted and
		// 37 throws.
		if(ByteUtils.stringToBytes(userId).length>36){
			throw new IllegalArgumentException("userID is too long, must less than 36 byte.");
		}

		LoginManager.getInstance().login(userId, false);
	}
	
	public void setRelogin(boolean relogin) {
		LoginManager.getInstance().setAutoReconnect(relogin);
	}
	
	public void cancelLogin() {
		// Clears the internal listener's IDs before LoginManager is asked to cancel.
		generalListener.clearIds();
		LoginManager.getInstance().cancelLogin();
	}

	/**
	 * 登出
	 */
	public void logout() {
		// Clears IDs before the logout call, then empties the sessions and the packet dispatcher
		// queues.
		generalListener.clearIds();
		LoginManager.getInstance().logout();

		SessionManager.getInstance().clearSessions();
		PacketDispatcher.getInstance().clearQueues();
	}

	private static ChatSession getChatSession(ChatSession.ChatType type, String target) {
		return SessionManager.getInstance().getSession(type, target);
	}

	/**
	 * 发送文字消息给用户
	 * @param userID 用户id
	 * @param content 文字消息
	 * @return 消息对象 { @link:QPlusMessage }
	 */
	public QPlusMessage sendTextMessageToUser(String userID, String content) {
		// A null userID throws here. A message to the logged-in user's own ID is refused with
		// null.
		if (userID.equals(LoginUtils.userId)) {
			return null;
		}
		// If SessionManager returns no session, the method returns null and nothing is sent.
		ChatSession session = getChatSession(ChatSession.ChatType.SingleChat, userID);
		if (session != null) {
			return session.createTextMessage(content);
		}
		return null;
	}

	/**
	 * 发送图片消息给用户
	 * @param userID 用户id
	 * @param bitmap 图片
	 * @return 消息对象
	 */
	public QPlusMessage sendPicMessageToUser(String userID, Bitmap bitmap) {
		// Same self and session checks as the text variant; returns the created image message or
		// null.
		if (userID.equals(LoginUtils.userId)) {
			return null;
		}
		ChatSession session = getChatSession(ChatSession.ChatType.SingleChat, userID);
		if (session != null) {
			return session.createImageMessage(bitmap);
		}
		return null;
	}

	/**
	 * 开始向用户发送语音消息
	 * @param userID 用户id
	 * @param mode 语音效果
	 * @return 开始成功与否
	 */
	public boolean startVoiceToUser(String userID, WhineMode mode) {
		// Recording to one's own ID is refused; otherwise pitch and tempo come from the chosen
		// WhineMode.
		if (userID.equals(LoginUtils.userId)) {
			return false;
		}
		ChatSession session = getChatSession(ChatSession.ChatType.SingleChat, userID);
		if (session != null) {
			return session.startRecording(true, mode.getPitch(), mode.getTempo());
		}
		return false;
	}
	
	/**
	 * 停止向用户发送语音消息并发送
	 * @param userID 用户id
	 * @return 停止成功与否
	 */
	public boolean stopVoiceToUser(String userID) {
		// The static recorder stops before the self check, so recording ends even when false is
		// returned. The return value only shows whether a session exists.
		ChatSession.stopRecorder();
		if (userID.equals(LoginUtils.userId)) {
			return false;
		}

		ChatSession session = getChatSession(ChatSession.ChatType.SingleChat, userID);
		if (session != null) {
			return true;
		}
		return false;
	}

	public void addSingleChatListener(QPlusSingleChatListener listener) {
		SessionManager.getInstance().addSingleChatListener(listener);
	}

	public boolean removeSingleChatListener(QPlusSingleChatListener listener) {
		return SessionManager.getInstance().removeSingleChatListener(listener);
	}

	public void removeSingleChatListeners() {
		SessionManager.getInstance().clearSingleChatListeners();
	}

	/**
	 * Group variants have no self-ID check; the result depends only on a session existing.
	 */
	public boolean startVoiceToGroup(String groupID, WhineMode mode) {
		ChatSession session = getChatSession(ChatSession.ChatType.GroupChat, groupID);
		if (session != null) {
			return session.startRecording(true, mode.getPitch(), mode.getTempo());
		}
		return false;
	}

	public boolean stopVoiceToGroup(String groupID) {
		ChatSession.stopRecorder();
		ChatSession session = getChatSession(ChatSession.ChatType.GroupChat, groupID);
		if (session != null) {
			return true;
		}
		return false;
	}

	public QPlusMessage sendTextMessgeToGroup(String groupID, String content) {
		ChatSession session = getChatSession(ChatSession.ChatType.GroupChat, groupID);
		if (session != null) {
			return session.createTextMessage(content);
		}
		return null;
	}

	public QPlusMessage sendPicMessageToGroup(String groupID, Bitmap bitmap) {
		ChatSession session = getChatSession(ChatSession.ChatType.GroupChat, groupID);
		if (session != null) {
			return session.createImageMessage(bitmap);
		}
		return null;
	}

	public boolean removeGroupListener(QPlusGroupListener listener) {
		return SessionManager.getInstance().removeGroupListener(listener);
	}

	public void removeGroupListeners() {
		SessionManager.getInstance().clearGroupChatListeners();
	}

	public void addGroupChatListener(QPlusGroupListener listener) {
		SessionManager.getInstance().addGroupListener(listener);
	}

	public void startPlayVoice(File file) {
		// Stopping first means a new clip never overlaps one that is already playing.
		AudioPlayer.getInstance().stop();
		AudioPlayer.getInstance().play(file.getAbsolutePath(), false);

	}

	public void stopPlayVoice() {
		AudioPlayer.getInstance().stop();
	}

	
	public void setPlayListener(PlayListener listener) {
		AudioPlayer.getInstance().setListener(listener);
	}
	
	public PlayListener getPlayListener() {
		return AudioPlayer.getInstance().getListener();
	}
	
	/**
	 * 重置监听
	 */
	final class ResetOnLogoutListener implements QPlusGeneralListener {
		/**
		 * Guarded by its own monitor inside clearIds.
		 */
		private ArrayList<Long> sentIds = new ArrayList<Long>();
		public final  void clearIds() {
			synchronized (sentIds) {
				sentIds.clear();
			}
		}

		@Override
		public final void onLoginSuccess(boolean reconnect) {}

		@Override
		public final void onLoginFailed(LoginError loginError) {}

		
		@Override
		public final void onLoginCanceled() {
			clearIds();
		}

		@Override
		public final void onLogout(LoginError loginError) {
			// IDs are kept when the logout carries an error and cleared only when it carries none.
			if (loginError == null) {
				clearIds();
			}
		}

		@Override
		public final void onAddFriend(String friendId, boolean success) {}

		@Override
		public final void onDeleteFriend(String friendId, boolean success) {}

		@Override
		public final void onGetFriendList(ArrayList<String> friendList) {}

		@Override
		public final void onGetRes(QPlusMessage message, boolean success) {}

		@Override
		public final void onGetNoticeList(ArrayList<QPlusMessage> notices) {}

		@Override
		public final void onGetHistoryMessageList(ArrayList<QPlusMessage> historyList, int chatType, String chatTarget) {}

		@Override
		public final void onNewNotice() {}

	}

	/**
	 * Static nested class, so it holds explicit references to the API and the download handler.
	 * Every outcome is posted to api.handler, and the URL is released from pendingResIds on both
	 * success and error.
	 */
	static final class BigImageRequest extends FileDownloadRequest {

		private final QPlusBigImageMessage message;
		private final QPlusProgressListener listener;
		private final QPlusAPI.DownloadHandler downloadHandler;
		private QPlusAPI api;

		BigImageRequest(QPlusAPI api, String url, String output, String username,
								String key, QPlusBigImageMessage message, QPlusAPI.DownloadHandler downloadHandler, QPlusProgressListener listener) {
			super(url, output, username, key);
			this.api = api;
			this.message = message;
			this.downloadHandler = downloadHandler;
			this.listener = listener;
		}

		@Override
		public final void onFinished(File resFile) {
			// Success reporting depends on this file being set before onSuccess runs.
			message.setResFile(resFile);
		}

		@Override
		public final void onSuccess() {
			api.handler.post(new Runnable() {
				@Override
				public final void run() {
					if (api.generalListeners != null) {
						for (Object l : api.generalListeners.toArray()) {

							// If no file was stored, listeners get false even though the request
							// called onSuccess.
							if (message.getResFile() != null) {
								((QPlusGeneralListener) l).onGetRes(message, true);
							} else {
								((QPlusGeneralListener) l).onGetRes(message, false);
							}
						}
					}
					synchronized (downloadHandler.pendingResIds) {
						downloadHandler.pendingResIds.remove(message.getResURL());
					}
				}
			});
		}

		@Override
		public final void onProgress(float progress) {
			super.onProgress(progress);
			// Posted so progress reaches the listener on the handler thread.
			api.handler.post(new Runnable() {
				@Override
				public final void run() {
					if (listener != null) {
						listener.onProgressUpdate(message, progress);
					}
				}
			});
		}

		@Override
		public final void onError(int errorCode) {
			api.handler.post(new Runnable() {
				@Override
				public final void run() {
					if (api.generalListeners != null) {
						for (Object l : api.generalListeners.toArray()) {
							((QPlusGeneralListener) l).onGetRes(message, false);
						}
					}
					// Releasing the URL after failure lets the same image be requested again.
					synchronized (downloadHandler.pendingResIds) {
						downloadHandler.pendingResIds.remove(message.getResURL());
					}
				}
			});
		}
	}

	/**
	 * onNotices stores the list and onSuccess delivers it, or null if onNotices never ran. The
	 * cast holds because the stored value came in as an ArrayList.
	 */
	static final class NoticesRequest extends NoticeListRequest {

		private QPlusAPI api;
		private List<QPlusMessage> notices = null;

		NoticesRequest(QPlusAPI api, String username, String key) {
			super(username, key);
			this.api = api;
		}

		@Override
		public final void onNotices(ArrayList<QPlusMessage> notices) {
			this.notices = notices;
		}

		@Override
		public final void onSuccess() {
			if (api.generalListeners != null) {
				for (Object l : api.generalListeners.toArray()) {
					((QPlusGeneralListener) l).onGetNoticeList((ArrayList<QPlusMessage>) this.notices);
				}
			}
		}

		@Override
		public final void onError(int errorCode) {
			// On error, listeners receive null instead of an empty list.
			if (api.generalListeners != null) {
				for (Object l : api.generalListeners.toArray()) {
					((QPlusGeneralListener) l).onGetNoticeList(null);
				}
			}
		}
	}

	/**
	 * onHistory stores the messages with their chat type and target. onSuccess and onError pass
	 * those stored values on, so if onHistory never ran they are 0 and null.
	 */
	static final class HistoryRequest extends ChatHistoryRequest {

		private QPlusAPI api;
		private List<QPlusMessage> messages = null;
		private int chatType;
		private String chatId;

		HistoryRequest(QPlusAPI api, String username, String key) {
			super(username, key);
			this.api = api;
		}

		@Override
		public final void onHistory(ArrayList<QPlusMessage> messages, int chatType, String chatId) {
			this.messages = messages;
			this.chatType = chatType;
			this.chatId = chatId;
		}

		@Override
		public final void onSuccess() {
			if (api.generalListeners != null) {
				for (Object l : api.generalListeners.toArray()) {
					((QPlusGeneralListener) l).onGetHistoryMessageList((ArrayList<QPlusMessage>) this.messages, this.chatType, this.chatId);
				}
			}
		}

		@Override
		public final void onError(int errorCode) {
			if (api.generalListeners != null) {
				// The failure callback still carries the stored chat type and target, with a null
				// list.
				for (Object l : api.generalListeners.toArray()) {
					((QPlusGeneralListener) l).onGetHistoryMessageList(null, this.chatType, this.chatId);
				}
			}
		}
	}
}
