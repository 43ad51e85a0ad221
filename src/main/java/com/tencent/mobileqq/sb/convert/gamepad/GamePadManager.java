/*
 * Routes key and motion events to one shared GamePadHandler, which is chosen again on every event
 * from the event's input device. A device whose descriptor matches the deviceId of a stored
 * GamePadInfo gets a ConfigurableGamePadHandler fed that info. Any other device gets a handler
 * class picked from its name. The handler object is kept while the needed class stays the same and
 * replaced otherwise, so switching devices discards the pressed and active flags held by the
 * previous handler.
 */
package com.tencent.mobileqq.sb.convert.gamepad;

import android.text.TextUtils;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tencent.mobileqq.sb.convert.util.GamePadInputFilter;
import com.tencent.mobileqq.sb.convert.gamepad.bean.GamePadInfo;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class GamePadManager {
    public static final String TAG = "GamePadControl";
    
    public static final String XBOX_ONE_NAME = "Microsoft X-Box One pad".toLowerCase();
    public static final String SONY_PAD_NAME = "Sony Interactive Entertainment Wireless Controller".toLowerCase();
    public static final String WE9000_NAME = "WE-9000".toLowerCase();
    public static final String PRO_CONTROLLER_NAME = "Pro Controller".toLowerCase();
    
    private GamePadHandler currentHandler;
    private GamePadListener listener;
    private List<GamePadInfo> gamePadInfos = new ArrayList<>();
    
    public GamePadManager(GamePadListener listener) {
        this.listener = listener;
    }
    
    /**
     * A null or empty list is ignored and the previous list stays. Otherwise the new contents
     * replace the stored ones under the list's lock, which findGamePadInfo also takes.
     */
    public void setGamePadInfos(List<GamePadInfo> gamepads) {
        if (gamepads == null || gamepads.size() == 0) {
            return;
        }
        synchronized (gamePadInfos) {
            gamePadInfos.clear();
            gamePadInfos.addAll(gamepads);
        }
    }
    
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event == null) {
            return false;
        }
        
        InputDevice inputDevice = event.getDevice();
        if (inputDevice == null) {
            return false;
        }
        
        return selectHandler(inputDevice).dispatchKeyEvent(event);
    }
    
    public boolean dispatchMotionEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        if (!GamePadInputFilter.accept(event)) {
            return false;
        }
        // Only ACTION_MOVE events reach a handler; other actions return false without touching
        // handler state.
        if (event.getAction() != MotionEvent.ACTION_MOVE) {
            return false;
        }
        
        InputDevice inputDevice = event.getDevice();
        if (inputDevice == null) {
            return false;
        }
        
        return selectHandler(inputDevice).dispatchMotionEvent(event);
    }
    
    private GamePadHandler selectHandler(InputDevice input) {
        GamePadInfo info = findGamePadInfo(input);
        
        if (info != null) {
            // An existing ConfigurableGamePadHandler is reused and given the info again on each
            // event, which re-runs applyGamePadInfo.
            if (currentHandler == null || !(currentHandler instanceof ConfigurableGamePadHandler)) {
                currentHandler = new ConfigurableGamePadHandler(listener);
            }
            ((ConfigurableGamePadHandler) currentHandler).setGamePadInfo(info);
        } else {
            Class cls = handlerClassFor(input.getName());
            if (currentHandler == null || currentHandler.getClass() != cls) {
                try {
                    // Every handler class that handlerClassFor returns declares a public
                    // constructor taking a GamePadListener. If creation throws, the previous
                    // handler stays, and the null check below supplies a DefaultGamePadHandler
                    // when there is none.
                    Constructor constructor = cls.getDeclaredConstructor(GamePadListener.class);
                    currentHandler = (GamePadHandler)constructor.newInstance(listener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        if (currentHandler == null) {
            currentHandler = new DefaultGamePadHandler(listener);
        }
        return currentHandler;
    }

    private GamePadInfo findGamePadInfo(InputDevice input) {
        if (input == null) {
            return null;
        }
    
        String descriptor = input.getDescriptor();
        if (TextUtils.isEmpty(descriptor)) {
            return null;
        }

        synchronized (gamePadInfos) {
            if (gamePadInfos.size() <= 0) {
                return null;
            }

            for (GamePadInfo info : gamePadInfos) {
                if (descriptor.equals(info.deviceId)) {
                    return info;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Names are lowercased to match the lowercased constants. The first three names match as
     * substrings, while the Pro Controller name must equal the whole device name. A null name or
     * no match gives DefaultGamePadHandler.
     */
    private Class handlerClassFor(String input) {
        if (input == null) {
            return DefaultGamePadHandler.class;
        }
    
        input = input.toLowerCase();
        if (input.contains(XBOX_ONE_NAME)) {
            return XboxOneGamePadHandler.class;
        }
        if (input.contains(SONY_PAD_NAME)) {
            return PlayStationGamePadHandler.class;
        }
        if (input.contains(WE9000_NAME)) {
            return WE9000GamePadHandler.class;
        }
        // 任天堂Switch Pro游戏手柄
        if (input.equals(PRO_CONTROLLER_NAME)) {
            return ProControllerGamePadHandler.class;
        }
        return DefaultGamePadHandler.class;
    }
}
