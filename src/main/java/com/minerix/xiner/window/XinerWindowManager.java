/*
 * Process-wide singleton that opens and closes activities, optionally overriding their transition
 * animations and tracking them on a WindowStackManager stack. Parameters travel between activities
 * as a String-to-Object map wrapped in a SerializableMap and stored in the intent extras under
 * IntentMapKey; getIntentParam reads them back. The requestCode field is shared state:
 * setRequestCode stores a code, the next WindowIntent or WindowIntentForWard passes it to
 * startActivityForResult, and then it returns to -1. Animation types are turned into anim resource
 * ids by name at run time in getAnimationId.
 */
package com.minerix.xiner.window;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.minerix.xiner.serializable.SerializableMap;
import com.minerix.xiner.window.stack.WindowStackManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 这个类用于制定activity窗口之间的跳转功能 并有跟踪activity堆栈功能，判断activity是否存在等功能
 */
@SuppressWarnings("rawtypes")
public class XinerWindowManager {

    /**
     * Animation types taken by fromInAnimation and toOutAnimation; getAnimationId maps each of
     * these four to an anim resource, and any other value to "common_alpha".
     */
    public final static int ANIMATION_PUSH_LEFT_IN = 1;

    public final static int ANIMATION_PUSH_LEFT_OUT = 2;

    public final static int ANIMATION_PUSH_RIGHT_IN = 3;

    public final static int ANIMATION_PUSH_RIGHT_OUT = 4;

    /**
     * Bundle key used both when the parameter map is written into an intent and when
     * getIntentParam reads it.
     */
    public static final String IntentMapKey = "intentMapKey";

    /**
     * Stack shared by every push, pop and remove in this class.
     */
    private WindowStackManager windowStackManager;

    /**
     * Request code for the next startActivityForResult; Android returns no result to
     * onActivityResult for a negative code, so -1 is the default.
     */
    private int requestCode = -1;

    /**
     * Lazily built single instance, returned by create.
     */
    private static XinerWindowManager windowManager = null;

    private XinerWindowManager(Context context) {
        // The context passed in here is the application context that create supplies.
        windowStackManager = WindowStackManager.create(context);
        requestCode = -1;
    }

    /**
     * Synchronized so two first calls cannot build two instances; the application context is
     * passed down instead of the caller's, and the context argument of later calls is ignored.
     */
    public static synchronized XinerWindowManager create(Context context) {
        if (windowManager == null) {
            windowManager = new XinerWindowManager(
                    context.getApplicationContext());
        }
        return windowManager;
    }

    /**
     * 后退窗口 参数：当前的活动窗口句柄
     */
    public void WindowBack(Activity activity) {
        // A null activity is ignored.
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * 后退窗口 参数：当前的活动窗口句柄,退场动画类型,进场动画类型
     */
    public void WindowBack(Activity activity, int fromInAnimation,
                           int toOutAnimation) {
        if (activity != null) {
            activity.onBackPressed();
            // The animation override applies only when both types are positive and is made right
            // after onBackPressed, so it affects the transition just started.
            if (fromInAnimation > 0 && toOutAnimation > 0) {
                activity.overridePendingTransition(
                        getAnimationId(activity, fromInAnimation),
                        getAnimationId(activity, toOutAnimation));
            }
        }
    }

    /**
     * 后退窗口 参数：当前的活动窗口句柄,退场动画类型,进场动画类型,是否从窗口栈弹出
     */
    public void WindowBack(Activity activity, int fromInAnimation,
                           int toOutAnimation, boolean isPopWindow) {
        if (activity != null) {

            // With isPopWindow the stack manager's popActivity handles the activity instead of
            // onBackPressed.
            if (isPopWindow)
                windowStackManager.popActivity(activity);
            else
                activity.onBackPressed();

            if (fromInAnimation > 0 && toOutAnimation > 0) {
                activity.overridePendingTransition(
                        getAnimationId(activity, fromInAnimation),
                        getAnimationId(activity, toOutAnimation));
            }
        }
    }

    /**
     * 跳转窗口 参数：当前的活动窗口句柄,跳转到的窗口
     */
    public void WindowIntent(Activity activity, Class<?> goalActivity) {
        Intent intent = new Intent(activity, goalActivity);
        activity.startActivityForResult(intent, requestCode);
        // Resetting to -1 makes a code stored by setRequestCode apply to one launch only.
        requestCode = -1;
    }

    /**
     * 跳转窗口 参数：当前的活动窗口句柄,跳转到的窗口,退场动画类型,进场动画类型
     */
    public void WindowIntent(Activity activity, Class<?> goalActivity,
                             int fromInAnimation, int toOutAnimation) {

        if (activity != null && goalActivity != null) {
            Intent intent = new Intent(activity, goalActivity);
            activity.startActivityForResult(intent, requestCode);

            // Unlike the other overloads, the override here is unconditional; a type of 0 falls to
            // the default branch, so passing 0 and 0 gives "common_alpha" for both directions.
            activity.overridePendingTransition(
                    getAnimationId(activity, fromInAnimation),
                    getAnimationId(activity, toOutAnimation));
            requestCode = -1;
        }
    }

    /**
     * 跳转窗口 参数：当前的活动窗口句柄,跳转到的窗口,退场动画类型,进场动画类型,是否压入窗口栈
     */
    public void WindowIntentForWard(Activity activity, Class<?> goalActivity,
                                    int fromInAnimation, int toOutAnimation, boolean isPushWindow) {
        if (activity != null && goalActivity != null) {
            // When the stack already reports the caller's class, removeActivity is called with the
            // caller before it is pushed, so the pushActivity below is the caller's only push in
            // this call.
            if (windowStackManager.windowIsExists(activity.getClass()))
                windowStackManager.removeActivity(activity);

            windowStackManager.pushActivity(activity);

            Intent intent = new Intent(activity, goalActivity);

            activity.startActivityForResult(intent, requestCode);

            // Called right after startActivityForResult, so it affects the transition just
            // started.
            if (fromInAnimation > 0 && toOutAnimation > 0) {
                activity.overridePendingTransition(
                        getAnimationId(activity, fromInAnimation),
                        getAnimationId(activity, toOutAnimation));
            }

            // With isPushWindow false, the caller is pushed and then given to popActivity right
            // after the launch, instead of being left on the stack.
            if (!isPushWindow) {
                windowStackManager.popActivity(activity);
            }
            requestCode = -1;
        }
    }

    /**
     * 跳转窗口 参数：当前的活动窗口句柄,跳转到的窗口,退场动画类型,进场动画类型,是否压入窗口栈,传递的参数
     */
    public void WindowIntentForWard(Activity activity, Class<?> goalActivity,
                                    int fromInAnimation, int toOutAnimation, boolean isPushWindow,
                                    Map<String, Object> paramMap) {
        if (activity != null && goalActivity != null) {
            if (windowStackManager.windowIsExists(activity.getClass()))
                windowStackManager.removeActivity(activity);

            windowStackManager.pushActivity(activity);

            Intent intent = new Intent(activity, goalActivity);

            // A null map sends no extras; otherwise the map is wrapped in a SerializableMap under
            // IntentMapKey, where getIntentParam looks for it.
            if (paramMap != null) {
                SerializableMap serializableMap = new SerializableMap();
                serializableMap.setMap(paramMap);
                Bundle bundle = new Bundle();
                bundle.putSerializable(IntentMapKey, serializableMap);
                intent.putExtras(bundle);
            }

            activity.startActivityForResult(intent, requestCode);

            if (fromInAnimation > 0 && toOutAnimation > 0) {
                activity.overridePendingTransition(
                        getAnimationId(activity, fromInAnimation),
                        getAnimationId(activity, toOutAnimation));
            }

            if (!isPushWindow) {
                windowStackManager.popActivity(activity);
            }
            requestCode = -1;
        }
    }

    /**
     * 跳转窗口 参数：当前的活动窗口句柄,跳转到的窗口,退场动画类型,进场动画类型,是否弹出目标窗口之上的窗口
     */
    @SuppressWarnings("unchecked")
    public void WindowIntentBack(Activity activity, Class<?> goalActivity,
                                 int fromInAnimation, int toOutAnimation, boolean isPopWindow) {
        if (activity != null && goalActivity != null) {
            Intent intent = new Intent(activity, goalActivity);
            // Plain startActivity, so requestCode is neither used nor reset here.
            activity.startActivity(intent);

            if (fromInAnimation > 0 && toOutAnimation > 0) {
                activity.overridePendingTransition(
                        getAnimationId(activity, fromInAnimation),
                        getAnimationId(activity, toOutAnimation));
            }

            // If the caller's class is already on the stack it is popped and then pushed again.
            if (windowStackManager.windowIsExists(activity.getClass()))
                windowStackManager.popActivity(activity);
            windowStackManager.pushActivity(activity);

            // popAllActivityCurrentLast gets the target class, so the stack change depends on
            // where goalActivity sits.
            if (isPopWindow)
                windowStackManager.popAllActivityCurrentLast(goalActivity);
        }
    }

    /**
     * 跳转窗口 参数：当前的活动窗口句柄,跳转到的窗口,退场动画类型,进场动画类型,是否弹出目标窗口之上的窗口,传递的参数
     */
    @SuppressWarnings("unchecked")
    public void WindowIntentBack(Activity activity, Class<?> goalActivity,
                                 int fromInAnimation, int toOutAnimation, boolean isPopWindow,
                                 Map<String, Object> paramMap) {
        if (activity != null && goalActivity != null) {
            Intent intent = new Intent(activity, goalActivity);

            if (paramMap != null) {
                SerializableMap serializableMap = new SerializableMap();
                serializableMap.setMap(paramMap);
                Bundle bundle = new Bundle();
                bundle.putSerializable(IntentMapKey, serializableMap);
                intent.putExtras(bundle);
            }

            activity.startActivity(intent);

            if (fromInAnimation > 0 && toOutAnimation > 0) {
                activity.overridePendingTransition(
                        getAnimationId(activity, fromInAnimation),
                        getAnimationId(activity, toOutAnimation));
            }

            // Unlike the overload above, this one pushes only when the class is absent and never
            // pops the caller first.
            if (!windowStackManager.windowIsExists(activity.getClass()))
                windowStackManager.pushActivity(activity);

            if (isPopWindow)
                windowStackManager.popAllActivityCurrentLast(goalActivity);
        }

    }

    /**
     * 返回窗口的返回值 参数：当前的活动窗口句柄,退场动画类型,进场动画类型,是否从窗口栈弹出
     */
    public void WindowBackResult(Activity activity, int fromInAnimation,
                                 int toOutAnimation, boolean isPopWindow) {
        Intent intent = new Intent();
        // setResult comes before onBackPressed or the pop because Android delivers the result when
        // the activity finishes, and a result set afterwards would be lost.
        activity.setResult(Activity.RESULT_OK, intent);

        if (isPopWindow)
            windowStackManager.popActivity(activity);
        else
            activity.onBackPressed();

        if (fromInAnimation > 0 && toOutAnimation > 0) {
            activity.overridePendingTransition(
                    getAnimationId(activity, fromInAnimation),
                    getAnimationId(activity, toOutAnimation));

        }
    }

    /**
     * 返回窗口的返回值 参数：当前的活动窗口句柄,退场动画类型,进场动画类型,是否从窗口栈弹出,返回的参数
     */
    public void WindowBackResult(Activity activity, int fromInAnimation,
                                 int toOutAnimation, boolean isPopWindow, Map<String, Object> paramMap) {
        Intent intent = new Intent();

        // The returned map reaches the caller's onActivityResult intent under IntentMapKey,
        // readable with getIntentParam(Intent).
        if (paramMap != null) {
            SerializableMap serializableMap = new SerializableMap();
            serializableMap.setMap(paramMap);
            Bundle bundle = new Bundle();
            bundle.putSerializable(IntentMapKey, serializableMap);
            intent.putExtras(bundle);
        }

        // The result has to be set before the activity finishes through either branch below.
        activity.setResult(Activity.RESULT_OK, intent);

        if (isPopWindow)
            windowStackManager.popActivity(activity);
        else
            activity.onBackPressed();

        if (fromInAnimation > 0 && toOutAnimation > 0) {
            activity.overridePendingTransition(
                    getAnimationId(activity, fromInAnimation),
                    getAnimationId(activity, toOutAnimation));

        }

    }

    /**
     * 退出程序 关闭窗口栈中的所有窗口
     */

    public void ExitApplicationPopActivity() {

        // Closing every window is left to the stack manager's popAllActivity.
        windowStackManager.popAllActivity();

    }

    /**
     * 关闭指定activity类的窗口
     */
    public void PopActivity(Class<?> popWindow) {

        // The stack manager is given a class here, not an instance.
        windowStackManager.popActivity(popWindow);

    }

    /**
     * 关闭多个activity类的窗口
     */

    public void PopActivityList(List<Class<?>> popWindows) {
        // A null or empty list returns at once.
        if (popWindows == null || popWindows.size() == 0)
            return;

        // Each class is passed to popActivity in list order.
        for (int i = 0; i < popWindows.size(); i++) {
            Class<?> popWindow = popWindows.get(i);
            windowStackManager.popActivity(popWindow);
        }

    }

    /**
     * 获取动画句柄
     */
    private int getAnimationId(Context context, int animationType) {
        // getIdentifier looks the name up in the caller's own package and returns 0 when no such
        // anim resource exists. For example, type 3 gives "push_right_in", and 0 or 7 give
        // "common_alpha".
        int inID = 0;
        switch (animationType) {
            case ANIMATION_PUSH_LEFT_IN:
                inID = context.getResources().getIdentifier("push_left_in",
                        "anim", context.getPackageName());
                break;
            case ANIMATION_PUSH_LEFT_OUT:
                inID = context.getResources().getIdentifier("push_left_out",
                        "anim", context.getPackageName());
                break;
            case ANIMATION_PUSH_RIGHT_IN:
                inID = context.getResources().getIdentifier("push_right_in",
                        "anim", context.getPackageName());
                break;
            case ANIMATION_PUSH_RIGHT_OUT:
                inID = context.getResources().getIdentifier("push_right_out",
                        "anim", context.getPackageName());
                break;
            default:
                inID = context.getResources().getIdentifier("common_alpha",
                        "anim", context.getPackageName());
                break;
        }
        return inID;
    }

    /**
     * activity接受上一个activity传递的Map参数
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getIntentParam(Activity activity) {
        // With no extras, or nothing under IntentMapKey, a new empty HashMap is returned; if the
        // value under the key is another type the cast throws ClassCastException.
        Map<String, Object> paramMap = null;
        Bundle bundle = activity.getIntent().getExtras();
        if (bundle == null) {
            paramMap = new HashMap<String, Object>();
        } else {
            SerializableMap serializableMap = (SerializableMap) bundle
                    .get(IntentMapKey);
            if (serializableMap == null) {
                paramMap = new HashMap<String, Object>();
            } else {
                paramMap = serializableMap.getMap();
            }
        }
        return paramMap;
    }

    /**
     * Same lookup as the Activity overload, but on a given Intent, such as the data intent passed
     * to onActivityResult.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getIntentParam(Intent intent) {
        Map<String, Object> paramMap = null;
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            paramMap = new HashMap<String, Object>();
        } else {
            SerializableMap serializableMap = (SerializableMap) bundle
                    .get(IntentMapKey);
            if (serializableMap == null) {
                paramMap = new HashMap<String, Object>();
            } else {
                paramMap = serializableMap.getMap();
            }
        }
        return paramMap;
    }

    /**
     * Returns -1 unless setRequestCode was called since the last WindowIntent or
     * WindowIntentForWard launch.
     */
    public int getRequestCode() {
        return requestCode;
    }

    /**
     * For example, setRequestCode(5) followed by WindowIntentForWard launches with code 5, and the
     * field then returns to -1.
     */
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

}
