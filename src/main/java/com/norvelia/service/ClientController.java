/*
 * Central navigation and service helper for the app. A single shared instance, obtained through
 * getController, builds explicit Intents for the chat, contact, document, sharing, group and file
 * screens and starts them from the caller's Activity. Screens that hand something back are started
 * for a result with one of the REQUEST_ constants or a literal code, so the caller's
 * onActivityResult must switch on that same value. Data travels as Intent extras under fixed
 * string keys that each target screen reads, and bean objects go in as Serializable values. The
 * instance also owns one ClientContext and two VPN flags, starts and stops ReceiveService, and
 * sends refresh broadcasts.
 */
package com.norvelia.service;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.norvelia.bean.Comment;
import com.norvelia.bean.Contact;
import com.norvelia.bean.DoSketch;
import com.norvelia.bean.Group;
import com.norvelia.bean.Session;
import com.norvelia.bean.ShareItem;
import com.norvelia.cjdb.R;
import com.norvelia.cjdb.activity.ChatActivity;
import com.norvelia.cjdb.activity.ChatDetailActivity;
import com.norvelia.cjdb.activity.ConferenceActivity;
import com.norvelia.cjdb.activity.ContactActivity;
import com.norvelia.cjdb.activity.ContactDetailActivity;
import com.norvelia.cjdb.activity.ContactSelectActivity;
import com.norvelia.cjdb.activity.CreateGroupActivity;
import com.norvelia.cjdb.activity.DoDetailActivity;
import com.norvelia.cjdb.activity.DocumentActivity;
import com.norvelia.cjdb.activity.GroupDetailActivity;
import com.norvelia.cjdb.activity.GroupMembersActivity;
import com.norvelia.cjdb.activity.ListMenuActivity;
import com.norvelia.cjdb.activity.LoginActivity;
import com.norvelia.cjdb.activity.MulSelectFileActivity;
import com.norvelia.cjdb.activity.MulSelectImageActivity;
import com.norvelia.cjdb.activity.SearchActivity;
import com.norvelia.cjdb.activity.SearchOfficialActivity;
import com.norvelia.cjdb.activity.ShareCommentActivity;
import com.norvelia.cjdb.activity.ShareForwardActivity;
import com.norvelia.cjdb.activity.ShareMainBodyActivity;
import com.norvelia.cjdb.activity.ShareSendActivity;
import com.norvelia.cjdb.activity.SharingScopeActivity;
import com.norvelia.cjdb.activity.WebViewActivity;
import com.norvelia.cjdb.activity.WorkGroupContactSelectActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds no per-screen state. Each go/goto method builds a fresh Intent, so navigation calls are
 * independent of one another and can come in any order.
 */
public class ClientController {

    /**
     * Request codes passed to startActivityForResult so the caller can tell which screen answered.
     * The constants in this group are all distinct (1 to 8 and 10 to 16). gotoDoDetails and
     * gotoDoDetails_cjdb use the literal 0, which is outside this set.
     */
    public static final int REQUEST_NEW_IMAGE = 3;

    public static final int REQUEST_SELECT_CONTACT = 4;

    public static final int REQUEST_IMAGE = 5;

    public static final int REQUEST_CAMERA = 6;

    public static final int REQUEST_FILE = 7;

    public static final int REQUEST_FILE_DETAIL = 8;

    public static final int REQUEST_VIDEO = 10;

    public static final int REQUEST_NEW_FILE = 11;

    public static final int REQUEST_SHOW_IMAGE = 12;

    public static final int REQUEST_CREAT_GROUP_ACTIVITY = 1;

    public static final int REQUEST_SHARING_SCOPE_ACTIVITY = 2;

    public static final int REQUEST_SHARESEND_ACTIVITY = 14;

    public static final int REQUEST_SHARECOMMENT_ACTIVITY = 13;

    public static final int REQUEST_FORWARD_ACTIVITY = 15;

    public static final int REQUEST_CURRENTCOMMENT_ACTIVITY = 16;

    /**
     * Set by the first getController call and never reset, so the Context passed on that first
     * call is the one every later call uses.
     */
    private static ClientController controller = null;

    /**
     * Created once in the constructor. getClientContext returns this same object to every caller,
     * so any state put on it is shared by all holders of the controller.
     */
    private ClientContext clientContext;

    /**
     * Used to start and stop ReceiveService, to send the action-only refresh broadcast, and to
     * build the Intent in goDoListActivity. Other navigation builds its Intents from the Activity
     * passed in.
     */
    private final Context context;

    /**
     * Public static and outside the singleton, so it is one value for the whole process, whatever
     * instance is used.
     */
    public static boolean iscomment = false;

    // 标记用。是否初始化过VPN
    private boolean initVPN = false;

    // 标记用。是否签名过VPN
    private boolean signVPN = false;

    /**
     * Private so that instances come only from getController. It stores the Context and builds the
     * ClientContext before any getter can run.
     */
    private ClientController(Context context) {
        this.context = context;
        createContext();
    }

    /**
     * Targets ReceiveService with an explicit Intent. stopService does nothing if the service is
     * not running.
     */
    public void stopReceiveService() {

        Intent service = new Intent(context, ReceiveService.class);

        context.stopService(service);
    }

    /**
     * Starts the login screen without clearing the back stack, so the calling Activity stays
     * underneath unless it finishes itself.
     */
    public void goLoginActivity(Activity activity) {

        Intent it = new Intent(activity, LoginActivity.class);

        activity.startActivity(it);
    }

    /**
     * Synchronized on the class so that two threads calling at once cannot each create an
     * instance. Example: getController(a) followed by getController(b) returns the instance built
     * with a both times, and b is ignored.
     */
    public static synchronized ClientController getController(Context context) {

        if (controller == null) {

            controller = new ClientController(context);
        }

        return controller;
    }

    /**
     * These flags have no effect inside this class. They only carry state between callers, which
     * works because the controller outlives individual screens.
     */
    public void setSignVPN(boolean signVPN) {
        this.signVPN = signVPN;
    }

    public boolean isSignVPN() {
        return signVPN;
    }

    public void setInitVPN(boolean initVPN) {
        this.initVPN = initVPN;
    }

    public boolean isInitVPN() {
        return initVPN;
    }

    private void createContext() {

        clientContext = new ClientContext();
    }

    public ClientContext getClientContext() {

        return clientContext;
    }

    /**
     * Explicit start of ReceiveService. Calling it again while the service runs delivers another
     * start command to the same service rather than creating a second one.
     */
    public void startReceiveService() {

        Intent service = new Intent(context, ReceiveService.class);

        context.startService(service);
    }

    /**
     * The chooser wraps ACTION_GET_CONTENT, limited to openable content of any MIME type, and the
     * result arrives under REQUEST_FILE. If no app can handle it, the ActivityNotFoundException is
     * swallowed, so the call returns silently and no result comes back.
     */
    public void goFileSelect(Activity activity) {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        intent.setType("*/*");

        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {

            activity.startActivityForResult(Intent.createChooser(intent,
                    activity.getString(R.string.select_file)), REQUEST_FILE);
        } catch (ActivityNotFoundException e) {
        }
    }

    public void goVideoSelect(Activity activity) {

        Intent get = new Intent(Intent.ACTION_GET_CONTENT);

        get.setType("video/*");

        activity.startActivityForResult(get, REQUEST_VIDEO);
    }

    /**
     * The result comes back under REQUEST_IMAGE. As with goVideoSelect, a missing handler throws
     * rather than being caught.
     */
    public void goImageSelect(Activity activity) {

        Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);

        getAlbum.setType("image/*");

        activity.startActivityForResult(getAlbum, REQUEST_IMAGE);
    }

    /**
     * The camera app writes the full picture to the given uri through EXTRA_OUTPUT. The caller
     * must therefore keep that uri until the REQUEST_CAMERA result arrives and read the image from
     * it, not from the result Intent.
     */
    public void goCamera(Activity activity, Uri uri) {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * The Intent is built from the stored Context rather than the Activity. Only the component
     * class decides the target, and because the Activity starts it, the new screen opens in the
     * caller's task.
     */
    public void goDoListActivity(Activity activity, String extra) {

        Intent it = new Intent(context, DocumentActivity.class);

        it.putExtra("extra", extra);

        activity.startActivity(it);
    }

    public void goConferenceListActivity(Activity activity) {

        Intent it = new Intent(activity, ConferenceActivity.class);

        activity.startActivity(it);
    }

    /**
     * The Session goes in under "session" as a Serializable, so ChatActivity receives a serialized
     * copy rather than the caller's own object.
     */
    public void goChatActivity(Activity activity, Session session) {

        Intent it = new Intent(activity, ChatActivity.class);

        Bundle bundle = new Bundle();

        bundle.putSerializable("session", session);

        it.putExtras(bundle);

        activity.startActivity(it);
    }

    /**
     * Uses the same "session" key as goChatActivity but opens ChatDetailActivity.
     */
    public void goChatDetailActivity(Activity activity, Session session) {

        Intent it = new Intent(activity, ChatDetailActivity.class);

        Bundle bundle = new Bundle();

        bundle.putSerializable("session", session);

        it.putExtras(bundle);

        activity.startActivity(it);
    }

    /**
     * Sends the same "url" and "fileName" extras to WebViewActivity as gotoFileView does.
     */
    public void gotoFileViewPreview(Activity activity, String url,
            String fileName) {

        Intent it = new Intent(activity, WebViewActivity.class);

        it.putExtra("url", url);

        it.putExtra("fileName", fileName);

        activity.startActivity(it);
    }

    /**
     * The caller chooses the request code, so its onActivityResult must match that value. The
     * custom enter and exit animations are applied right after the start, which is when
     * overridePendingTransition takes effect.
     */
    public void gotoListMenuActivity(Activity activity,
            ArrayList<String> list, int requestCode) {

        Intent it = new Intent(activity, ListMenuActivity.class);

        Bundle bundle = new Bundle();

        bundle.putStringArrayList("list", list);

        it.putExtras(bundle);

        activity.startActivityForResult(it, requestCode);

        activity.overridePendingTransition(
                R.anim.anim_loading_more_activity_in,
                R.anim.anim_loading_more_activity_out);
    }

    /**
     * This overload sends "type" as a String, and the int overload below converts its type to a
     * String before sending it. Both send the department
     * under "id" and a "selects" list, as ContactSelectActivity reads them.
     */
    public void gotoContactSub(Activity activity, boolean isRoot,
            boolean isSelect, String type, String title,
            String departmentGUID, String action, ArrayList<Contact> selects) {

        Intent it = new Intent(activity, ContactSelectActivity.class);

        it.putExtra("isRoot", isRoot);

        it.putExtra("isSelect", isSelect);

        it.putExtra("type", type);

        it.putExtra("title", title);

        it.putExtra("id", departmentGUID);

        it.putExtra("action", action);

        it.putExtra("selects", selects);

        // Results return under the literal request code 2, which is also the value of
        // REQUEST_SHARING_SCOPE_ACTIVITY. The int overload below uses REQUEST_SELECT_CONTACT
        // instead.
        activity.startActivityForResult(it, 2);

        // Passing 0, 0 right after the start suppresses the transition animation for this change
        // of screen.
        activity.overridePendingTransition(0, 0);
    }

    public void gotoDoDetails(Activity activity, String instanceGUID,
            int type, int letterType) {

        Intent it = new Intent(activity, DoDetailActivity.class);

        // DoDetailActivity reads the document under "detail"
        DoSketch doSketch = new DoSketch();
        // Only the instance GUID and type are set. Every other DoSketch field keeps whatever its
        // constructor leaves, so DoDetailActivity gets nothing more than these two values from
        // this path.
        doSketch.setInstanceGUID(instanceGUID);
        doSketch.setType(type);
        it.putExtra("detail", doSketch);

        it.putExtra("letterType", letterType);

        // Returns with request code 0, a value that none of the REQUEST_ constants uses.
        activity.startActivityForResult(it, 0);

        activity.overridePendingTransition(0, 0);

    }

    /**
     * Passes the whole DoSketch under "detail"; gotoDoDetails passes one holding only the instance
     * and type. Both return to the caller with request code 0.
     */
    public void gotoDoDetails_cjdb(Activity activity,
            DoSketch doSketch, int letterType) {
        Intent it = new Intent(activity, DoDetailActivity.class);

        it.putExtra("letterType", letterType);

        Bundle mbundle = new Bundle();
        mbundle.putSerializable("detail", doSketch);

        it.putExtras(mbundle);

        activity.startActivityForResult(it, 0);

        activity.overridePendingTransition(0, 0);
    }

    /**
     * Opens ContactActivity as a non-root level without a "type" extra. The four-argument overload
     * below also sends "type".
     */
    public void goContactActivity(Activity activity, String title, String id) {

        Intent it = new Intent(activity, ContactActivity.class);

        it.putExtra("title", title);

        it.putExtra("id", id);

        it.putExtra("isRoot", false);

        activity.startActivity(it);
    }

    public void goContactActivity(Activity activity, String title, String type,
            String id) {

        Intent it = new Intent(activity, ContactActivity.class);

        it.putExtra("title", title);

        it.putExtra("id", id);

        it.putExtra("isRoot", false);

        it.putExtra("type", type);

        activity.startActivity(it);
    }

    /**
     * The Contact goes in under "contact" as a Serializable copy, and no result is expected back.
     */
    public void goContactDetailActivity(Activity activity, Contact contact) {

        Intent it = new Intent(activity, ContactDetailActivity.class);

        Bundle bundle = new Bundle();

        bundle.putSerializable("contact", contact);

        it.putExtras(bundle);

        activity.startActivity(it);

    }

    public void goSearchActivity(Activity activity) {

        Intent it = new Intent(activity, SearchActivity.class);

        activity.startActivity(it);
    }

    /**
     * Fixes "isRoot" to false and sends "type". The boolean overload further down lets the caller
     * set "isRoot" and sends no "type". Either way, the chosen contacts come back under
     * REQUEST_SELECT_CONTACT.
     */
    public void goContactSelectActivity(Activity activity, String title,
            String id, String type, ArrayList<Contact> selects) {

        Intent it = new Intent(activity, ContactSelectActivity.class);

        it.putExtra("title", title);

        it.putExtra("id", id);

        it.putExtra("isRoot", false);

        it.putExtra("type", type);

        it.putExtra("selects", selects);

        activity.startActivityForResult(it, REQUEST_SELECT_CONTACT);
    }

    public void gotoContactSub(Activity activity, boolean isRoot,
            boolean isSelect, int type, String title,
            String departmentGUID, String action) {

        Intent it = new Intent(activity, ContactSelectActivity.class);

        it.putExtra("isRoot", isRoot);

        it.putExtra("isSelect", isSelect);

        // Sent as text so that this key carries the same kind of value as in the String overload.
        // For example, 3 becomes "3".
        it.putExtra("type", String.valueOf(type));

        it.putExtra("title", title);

        it.putExtra("id", departmentGUID);

        it.putExtra("action", action);

        // An empty list is sent rather than none, so the "selects" key is always present for the
        // screen to read.
        it.putExtra("selects", new ArrayList<Contact>());

        activity.startActivityForResult(it, REQUEST_SELECT_CONTACT);

        activity.overridePendingTransition(0, 0);
    }

    public void goContactSelectActivity(Activity activity, String title,
            String id, boolean isRoot, ArrayList<Contact> selects) {

        Intent it = new Intent(activity, ContactSelectActivity.class);

        it.putExtra("title", title);

        it.putExtra("id", id);

        it.putExtra("isRoot", isRoot);

        it.putExtra("selects", selects);

        activity.startActivityForResult(it, REQUEST_SELECT_CONTACT);
    }

    /**
     * Broadcasts an Intent that carries only the given action and sends it through the stored
     * Context, so receivers match on the action alone.
     */
    public void sendRefreshEvent(Context applicationContext, String action) {

        Intent it = new Intent();
        it.setAction(action);
        context.sendBroadcast(it);
    }

    public void gotoFileView(Activity activity, String url, String fileName) {

        Intent it = new Intent(activity, WebViewActivity.class);

        it.putExtra("url", url);

        it.putExtra("fileName", fileName);

        activity.startActivity(it);
    }

    /**
     * The share item goes under "data" for ShareMainBodyActivity, and no result is expected.
     */
    public void goCooperationPublicText(Activity activity, ShareItem data) {

        Intent it = new Intent(activity, ShareMainBodyActivity.class);

        Bundle bundle = new Bundle();

        bundle.putSerializable("data", data);

        it.putExtras(bundle);

        activity.startActivity(it);

    }

    /**
     * Sends both the comment being replied to ("relpydata") and its share item ("data").
     * goShareCommentActivity sends only "data", and both return under
     * REQUEST_SHARECOMMENT_ACTIVITY.
     */
    public void goRelpyShareCommentActivity(Activity activity, Comment relpydata,
            ShareItem data) {

        Intent it = new Intent(activity, ShareCommentActivity.class);

        Bundle bundle = new Bundle();

        bundle.putSerializable("relpydata", relpydata);

        bundle.putSerializable("data", data);

        it.putExtras(bundle);

        activity.startActivityForResult(it, REQUEST_SHARECOMMENT_ACTIVITY);
    }

    /**
     * The item to forward goes under "data", and the outcome returns under
     * REQUEST_FORWARD_ACTIVITY.
     */
    public void goCooperationTranspondActivity(Activity activity, ShareItem data) {

        Intent it = new Intent(activity, ShareForwardActivity.class);

        Bundle bundle = new Bundle();

        bundle.putSerializable("data", data);

        it.putExtras(bundle);

        activity.startActivityForResult(it, REQUEST_FORWARD_ACTIVITY);
    }

    /**
     * Delegates to gotoFileView, so it sends the same extras and opens the same screen.
     */
    public void goOnlinePreviewAcitivity(Activity activity, String url,
            String fileName) {
        gotoFileView(activity, url, fileName);
    }

    /**
     * Unlike the String overload, this one sends through the passed Context with the fixed action
     * "action.refresh" and puts the event number under "refresh.event". One receiver can then tell
     * events apart by that int.
     */
    public void sendRefreshEvent(Context context, int event) {

        Intent it = new Intent();

        it.setAction("action.refresh");

        it.putExtra("refresh.event", event);

        context.sendBroadcast(it);
    }

    /**
     * The caller's current list goes in under "selects", and the result comes back under
     * REQUEST_NEW_IMAGE.
     */
    public void goMulSelectImageActivity(Activity activity,
            ArrayList<String> selects) {

        Intent it = new Intent(activity, MulSelectImageActivity.class);

        it.putStringArrayListExtra("selects", selects);

        activity.startActivityForResult(it, REQUEST_NEW_IMAGE);
    }

    /**
     * Builds an empty Intent and sets the class afterwards. Alongside the "selects" list, it
     * carries a file Uri for /mnt with a wildcard type as data and a title string under
     * "explorer_title". The result returns under REQUEST_NEW_FILE.
     */
    public void goMulSelectFileActivity(Activity activity,
            ArrayList<String> selects) {

        Intent intent = new Intent();

        intent.putExtra("explorer_title", "请选择将要上传的附件");

        intent.setDataAndType(Uri.fromFile(new File("/mnt")), "*/*");

        intent.setClass(activity, MulSelectFileActivity.class);

        intent.putStringArrayListExtra("selects", selects);

        activity.startActivityForResult(intent, REQUEST_NEW_FILE);
    }

    /**
     * The current range goes under "shareRange" and the visible groups under "groupVisible". The
     * screen answers under REQUEST_SHARING_SCOPE_ACTIVITY.
     */
    public void goSharingScopeActivity(Activity activity, int shareRange,
            ArrayList<String> groupVisible) {

        Intent it = new Intent(activity, SharingScopeActivity.class);

        it.putExtra("shareRange", shareRange);

        it.putStringArrayListExtra("groupVisible", groupVisible);

        activity.startActivityForResult(it, REQUEST_SHARING_SCOPE_ACTIVITY);
    }

    /**
     * The "from" extra and the Bundle holding "group" both end up in the same extras, because
     * putExtras merges the Bundle into what is already set.
     */
    public void goGroupDetailActivity(Activity activity, Group group, int from) {

        Intent it = new Intent(activity, GroupDetailActivity.class);

        Bundle bundle = new Bundle();

        bundle.putSerializable("group", group);

        it.putExtra("from", from);

        it.putExtras(bundle);

        activity.startActivity(it);
    }

    public void gotoSearchOfficialActivity(Activity activity) {
        Intent it = new Intent(activity, SearchOfficialActivity.class);
        activity.startActivity(it);
    }

    public void goShareCommentActivity(Activity activity, ShareItem data) {

        Intent it = new Intent(activity, ShareCommentActivity.class);

        Bundle bundle = new Bundle();

        bundle.putSerializable("data", data);

        it.putExtras(bundle);

        activity.startActivityForResult(it, REQUEST_SHARECOMMENT_ACTIVITY);

    }

    public void goShareSendActivity(Activity activity) {

        Intent it = new Intent(activity, ShareSendActivity.class);

        activity.startActivityForResult(it, REQUEST_SHARESEND_ACTIVITY);

    }

    /**
     * The new group is reported back under REQUEST_CREAT_GROUP_ACTIVITY.
     */
    public void goCreateGroupActivity(Activity activity) {

        Intent it = new Intent(activity, CreateGroupActivity.class);

        activity.startActivityForResult(it, REQUEST_CREAT_GROUP_ACTIVITY);
    }

    /**
     * Sends the same extras and uses the same request code as the boolean goContactSelectActivity,
     * but targets WorkGroupContactSelectActivity. The caller's onActivityResult sees
     * REQUEST_SELECT_CONTACT from either screen.
     */
    public void goWorkGroupContactSelectActivity(Activity activity,
            String title, String id, boolean isRoot,
            ArrayList<Contact> selects) {

        Intent it = new Intent(activity, WorkGroupContactSelectActivity.class);

        it.putExtra("title", title);

        it.putExtra("id", id);

        it.putExtra("isRoot", isRoot);

        it.putExtra("selects", selects);

        activity.startActivityForResult(it, REQUEST_SELECT_CONTACT);
    }

    /**
     * The Group goes in under "group", the same key that goGroupDetailActivity uses, and no result
     * is expected.
     */
    public void goGroupMembersActivity(Activity activity, Group group) {

        Intent it = new Intent(activity, GroupMembersActivity.class);

        Bundle bundle = new Bundle();

        bundle.putSerializable("group", group);

        it.putExtras(bundle);

        activity.startActivity(it);
    }

}
