package com.tencent.mobileqq.keymap.convert;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.mobileqq.sb.convert.util.Logger;
import com.tencent.mobileqq.sb.convert.gamepad.bean.GamePadInfo;
import com.tencent.mobileqq.sb.czkeymap.AppContextHolder;
import com.tencent.mobileqq.sb.czkeymap.IGamePadConfigChangeCallback;
import com.tencent.mobileqq.sb.czkeymap.KeyMapManagerService;
import com.tencent.mobileqq.sb.czkeymap.utils.KeymapPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds the game-pad list, persists it as JSON and notifies remote listeners. Every list change
 * shown runs through GamePadHandler on the service's work looper.
 */
public class GamePadConfigManager {

    public static final String TAG = "GamePadConfigManager";
    private static final int MSG_LOAD_CONFIG = 1;
    private static final int MSG_SAVE_CONFIG = 2;
    private static final int MSG_SAVE_GAME_PAD = 3;
    private static GamePadConfigManager instance;
    private List<GamePadInfo> gamePadList = new ArrayList();
    private final RemoteCallbackList<IGamePadConfigChangeCallback> listeners = new RemoteCallbackList();
    private GamePadHandler handler;

    private GamePadConfigManager() {
    }

    /**
     * Created lazily on the first call.
     */
    public static GamePadConfigManager getInstance() {
        if (instance == null) {
            instance = new GamePadConfigManager();
        }
        return instance;
    }

    /**
     * Must be called before sendGamePadInfo, which uses handler. The list stays empty until the
     * queued load runs.
     */
    public void startHandler() {
        this.handler = new GamePadHandler(KeyMapManagerService.get().getWorkLooper());
        handler.sendEmptyMessage(MSG_LOAD_CONFIG);
    }

    public void sendGamePadInfo(GamePadInfo gamePadInfo) {
        handler.sendMessage(handler.obtainMessage(MSG_SAVE_GAME_PAD, gamePadInfo));
    }

    public void registerListener(IGamePadConfigChangeCallback listener) {
        synchronized (this.listeners) {
            this.listeners.register(listener);
        }
    }

    /**
     * Returns the live list, not a copy. loadConfig and saveGamePad modify it on the work looper.
     */
    public List<GamePadInfo> getGamePadList() {
        return gamePadList;
    }

    /**
     * Entries are matched by deviceId, and two nulls count as equal. A match is updated in place
     * and keeps its position; otherwise the entry is appended.
     */
    private void saveGamePad(GamePadInfo gamePadInfo) {
        boolean found = false;
        for (GamePadInfo gamePad : gamePadList) {
            if (TextUtils.equals(gamePad.deviceId, gamePadInfo.deviceId)) {
                gamePad.copy(gamePadInfo);
                found = true;
                break;
            }
        }
        if (!found) {
            gamePadList.add(gamePadInfo);
        }
        // Each update cancels any pending save and reschedules it 500 ms out, so a burst of
        // updates writes the file once, 500 ms after the last one. Listeners are told immediately,
        // before the file is written.
        handler.removeMessages(MSG_SAVE_CONFIG);
        handler.sendEmptyMessageDelayed(MSG_SAVE_CONFIG, 500);
        notifyListeners();
    }

    private void notifyListeners() {
        synchronized (listeners) {
            // beginBroadcast must be paired with finishBroadcast, and RemoteCallbackList allows
            // only one broadcast at a time. The lock keeps concurrent callers from overlapping. A
            // RemoteException from one listener does not stop the rest.
            int N = this.listeners.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    this.listeners.getBroadcastItem(i).onGamePadConfigChange();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            this.listeners.finishBroadcast();
        }
    }

    private void loadConfig() {
        Context context = AppContextHolder.getContext();
        String localConfig = KeymapPrefs.readFileToString(context, "key_config_game_pad_json");
        // A missing or empty file, invalid JSON or an empty array all leave the current list
        // unchanged.
        if (TextUtils.isEmpty(localConfig)) {
            return;
        }
        List<GamePadInfo> gamePadInfos = parseGamePadJson(localConfig);
        if (gamePadInfos == null || gamePadInfos.size() == 0) {
            return;
        }
        // The list is cleared and refilled rather than replaced, so a list obtained from
        // getGamePadList stays current.
        this.gamePadList.clear();
        this.gamePadList.addAll(gamePadInfos);
    }

    private void saveConfig() {
        // Gson writes the list as a JSON array, the shape parseGamePadJson reads back.
        String json = new Gson().toJson(this.gamePadList);
        Context context = AppContextHolder.getContext();
        KeymapPrefs.writeStringToFile(context, json, "key_config_game_pad_json");
    }

    private List<GamePadInfo> parseGamePadJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonArray == null || jsonArray.length() <= 0) {
            return null;
        }
        ArrayList<GamePadInfo> arrayList = new ArrayList();
        Gson gson = new Gson();
        int length = jsonArray.length();
        // Each element is parsed on its own, so a bad entry is logged and skipped while the rest
        // still load. A JSON null element becomes the text "null", which Gson maps to null, so it
        // is dropped.
        for (int i = 0; i < length; i++) {
            String oneConfig = null;
            try {
                oneConfig = jsonArray.get(i).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(oneConfig)) {
                try {
                    GamePadInfo padInfo = gson.fromJson(oneConfig, GamePadInfo.class);
                    if (padInfo != null) {
                        arrayList.add(padInfo);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "parseKeymapJson oneConfig:" + oneConfig, e);
                }
            }
        }
        return arrayList;
    }

    private class GamePadHandler extends Handler {
        public GamePadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_LOAD_CONFIG:
                    GamePadConfigManager.this.loadConfig();
                    break;
                case MSG_SAVE_CONFIG:
                    GamePadConfigManager.this.saveConfig();
                    break;
                case MSG_SAVE_GAME_PAD:
                    // Messages without a GamePadInfo payload are ignored.
                    if (message.obj == null || !(message.obj instanceof GamePadInfo)) {
                        return;
                    }
                    GamePadInfo gamePadInfo = (GamePadInfo) message.obj;
                    GamePadConfigManager.this.saveGamePad(gamePadInfo);
                    break;
            }
        }
    }
}
