/*
 * Demo screen that drives the CeltAgent SDK from a plain list menu. onCreate initializes the agent
 * with mListener, and each tapped row maps by its position to one SDK call: an order, a stats
 * event, a share, an upload, a login or a config read. Results come back through mListener, which
 * shows most of them as toasts. Login results start a background thread that calls the login
 * server through httpGet or httpPost and hands the response back to the UI thread through handler.
 * The lifecycle callbacks and the back button are forwarded to the agent.
 */
package com.example.celtsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvenex.sdk.CeltAgent;
import com.pelvenex.sdk.CeltListener;
import com.pelvenex.sdk.CustomConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {

    /**
     * Created while the activity is constructed on the main thread, so runnables posted from the
     * login threads run on the main looper, where toasts can be shown.
     */
    private Handler handler = new Handler();

    /**
     * Row labels. The index of each entry is its case in the item click switch, so reordering or
     * inserting here must be matched there.
     */
    private String[] mMenu = {"计费点1 WX", "计费点1-Inset-ALI", "计费点2-Popup", "获取配置参数", "onBegin", "onCompleted",
            "onFailed", "onEvent", "Share", "Upload Video", "Upload image", "微信登陆", "微博登陆", "QQ登陆", "获取数据", "连接测试"};

    private CeltAgent mAgent = CeltAgent.getInstance();
    /**
     * Callbacks the agent invokes for init, billing, share, push, upload and login results;
     * registered with the agent in onCreate through init.
     */
    private CeltListener mListener = new CeltListener() {

        @Override
        public void onInitFinish(int result) {
            // Zero means success; any other result is reported as a failure.
            if (result == 0) {
                Toast.makeText(MainActivity.this, "初始化成功！", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(MainActivity.this, "初始化失败！", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onBillingFinish(int code) {
            // Only codes 0, 1, 3, 7, 8, 9 and 10 get a message, and any other code is ignored
            // silently. For example, code 3 reports a user cancel, code 8 a reached spending limit
            // and code 10 a billing point that does not exist.
            if (code == 0) {
                Toast.makeText(MainActivity.this, "支付成功！", Toast.LENGTH_LONG).show();
            } else if (code == 3) {
                Toast.makeText(MainActivity.this, "用户取消！", Toast.LENGTH_LONG).show();
            } else if (code == 1) {
                Toast.makeText(MainActivity.this, "支付失败！", Toast.LENGTH_LONG).show();
            } else if (code == 7) {
                Toast.makeText(MainActivity.this, "支付被禁止！", Toast.LENGTH_LONG).show();
            } else if (code == 9) {
                Toast.makeText(MainActivity.this, "请稍后！", Toast.LENGTH_LONG).show();
            } else if (code == 8) {
                Toast.makeText(MainActivity.this, "您已达到当前最大消费额度，请稍后再试！", Toast.LENGTH_LONG).show();
            } else if (code == 10) {
                Toast.makeText(MainActivity.this, "计费点不存在", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onConfirmExit(boolean support) {
        }

        @Override
        public void onShareResult(int resultCode) {
            // Anything other than OK or CANCEL, including an unknown code, is reported as a failed
            // share.
            if (resultCode == CeltAgent.SHARE_RESULT_OK) {
                Toast.makeText(MainActivity.this, "分享成功！！！", Toast.LENGTH_LONG).show();
            } else if (resultCode == CeltAgent.SHARE_RESULT_CANCEL) {
                Toast.makeText(MainActivity.this, "用户取消！", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(MainActivity.this, "分享失败！", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onPushNotification(Map<String, String> data) {
            String result = null;
            // A null map is shown as a generic broadcast message; a missing key in a non-null map
            // prints as null in the formatted text.
            if (data != null) {
                String action = data.get("action");
                String msg = data.get("msg");
                String fromname = data.get("fromname");
                String fromimg = data.get("fromimg");
                result = String.format("%s, %s: %s: %s", action, fromname, msg, fromimg);
            } else {
                result = "Receive a broadcast notifiction";
            }
            Toast.makeText(MainActivity.this, result, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onUploadResult(String localpath, JSONObject jo) {
            // On success the page field of the returned JSON is shared to SHARE_WEIXIN_TIMELINE.
            // If that field is absent, optString passes an empty string.
            if (jo != null) {
                Toast.makeText(MainActivity.this, "上传结果" + jo.toString(),
                        Toast.LENGTH_LONG).show();
                mAgent.onShare(CeltAgent.SHARE_WEIXIN_TIMELINE, 12, jo.optString("page"), "the title", "the desc", 0);
            } else {
                Toast.makeText(MainActivity.this, "failed", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onLoginResult(int loginType, Object resultObj) {
            // Null covers both failure and cancel. The casts below depend on loginType:
            // LOGIN_WEIXIN carries a String code and the other two carry a JSONObject, so any
            // other object type would throw ClassCastException.
            if (resultObj == null) {
                Log.d("CELT", "Login failed or cancelled");
                return;
            }
            if (loginType == CeltAgent.LOGIN_WEIXIN) {
                // Any loginType other than these three is ignored.
                loginWithCode((String) resultObj);
            } else if (loginType == CeltAgent.LOGIN_WEIBO) {
                loginWithWeiboResult((JSONObject) resultObj);
            } else if (loginType == CeltAgent.LOGIN_QQ) {
                loginWithQQResult((JSONObject) resultObj);
            }
        }

    };

    /**
     * Runs the request off the UI thread, because Android does not allow network calls on the main
     * thread; the reply is then shown through handler.
     */
    private void loginWithQQResult(final JSONObject json) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The path is appended directly to the loginUrl config value, so that value must
                // end with a slash.
                String url = com.pelvenex.sdk.ConfigAgent.getInstance().getString("loginUrl", null) + "auth/qqlogin";
                final String[] result = httpPost(url, json.toString());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // result[0] is the response body and is null unless the server answered
                        // 200. result[1] and result[2] are up to two Set-Cookie values and may
                        // print as null.
                        String user = result[0];
                        if (user != null) {
                            Toast.makeText(MainActivity.this, user + result[1] + result[2],
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(MainActivity.this, "login failed", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                });

            }
        });
        thread.start();
    }

    /**
     * Same flow as loginWithQQResult, but the JSON is posted to auth/wblogin.
     */
    private void loginWithWeiboResult(final JSONObject json) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String url = com.pelvenex.sdk.ConfigAgent.getInstance().getString("loginUrl", null) + "auth/wblogin";
                final String[] result = httpPost(url, json.toString());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String user = result[0];
                        if (user != null) {
                            Toast.makeText(MainActivity.this, user + result[1] + result[2],
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(MainActivity.this, "login failed", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                });

            }
        });
        thread.start();
    }

    /**
     * Sends the code as a query parameter through a GET to auth/wxauth under loginUrl, on a
     * background thread, then shows the result through handler.
     */
    private void loginWithCode(final String code) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The code is inserted as it is, with no URL encoding, so it must already be valid
                // inside a query string.
                String url = String.format("%sauth/wxauth?code=%s", com.pelvenex.sdk.ConfigAgent.getInstance().getString("loginUrl", null), code);
                final String[] result = httpGet(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String user = result[0];
                        if (user != null) {
                            Toast.makeText(MainActivity.this, user + result[1] + result[2],
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(MainActivity.this, "login failed", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                });

            }
        });
        thread.start();
    }

    /**
     * Returns a three-slot array holding the body, the first cookie and the second cookie. Every
     * slot stays null on a non-200 status or on an IOException, which is only printed, so callers
     * test result[0].
     */
    private String[] httpPost(String url, String json) {
        HttpURLConnection urlConnection = null;
        String[] result = new String[3];
        try {
            URL urlToRequest = new URL(url);
            urlConnection = (HttpURLConnection) urlToRequest.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            // The JSON body is written after connect. The response code is read only after the
            // output stream is closed, which completes the request.
            urlConnection.connect();
            OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
            out.write(json.getBytes());
            out.flush();
            out.close();
            int statusCode = urlConnection.getResponseCode();
            // Any status other than 200, including other 2xx codes, leaves the result empty.
            if (statusCode ==  HttpURLConnection.HTTP_OK) {
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                InputStreamReader reader = new InputStreamReader(in, "UTF8");
                // Decodes the body as UTF-8 in chunks of up to 1024 chars until read returns -1 at
                // the end of the stream; a 2500-char body is read as 1024, 1024 and 452, then -1.
                char[] data = new char[1024];
                StringWriter writer = new StringWriter();
                while(true) {
                    int n = reader.read(data);
                    if(-1 == n) {
                        break;
                    }
                    writer.write(data, 0, n);
                }
                in.close();
                result[0] = writer.toString();
                // the first two cookies returned by the server
                List<String> cookies = urlConnection.getHeaderFields().get("Set-Cookie");
                // Covers a missing header and a single cookie: with one Set-Cookie value, slot 1
                // gets it and slot 2 stays null.
                result[1] = cookies != null && cookies.size() > 0 ? cookies.get(0) : null;
                result[2] = cookies != null && cookies.size() > 1 ? cookies.get(1) : null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            urlConnection.disconnect();
        }
        return result;
    }

    /**
     * GET counterpart of httpPost with the same result layout. Here getResponseCode itself opens
     * the connection and sends the request.
     */
    private String[] httpGet(String url) {

        HttpURLConnection urlConnection = null;
        String[] result = new String[3];
        try {
            URL urlToRequest = new URL(url);
            urlConnection = (HttpURLConnection) urlToRequest.openConnection();
            urlConnection.setDoInput(true);
            int statusCode = urlConnection.getResponseCode();
            if (statusCode ==  HttpURLConnection.HTTP_OK) {
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                InputStreamReader reader = new InputStreamReader(in, "UTF8");
                char[] data = new char[1024];
                StringWriter writer = new StringWriter();
                while(true) {
                    int n = reader.read(data);
                    if(-1 == n) {
                        break;
                    }
                    writer.write(data, 0, n);
                }
                in.close();
                result[0] = writer.toString();
                // the first two cookies returned by the server
                List<String> cookies = urlConnection.getHeaderFields().get("Set-Cookie");
                result[1] = cookies != null && cookies.size() > 0 ? cookies.get(0) : null;
                result[2] = cookies != null && cookies.size() > 1 ? cookies.get(1) : null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            urlConnection.disconnect();
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        // A launch intent that carries an action extra has its fields shown in a toast. A launch
        // without that extra skips this.
        String action = intent.getStringExtra("action");
        if (action != null) {
            String dataid = intent.getStringExtra("dataid");
            String msg = intent.getStringExtra("msg");
            String fromname = intent.getStringExtra("fromname");
            String fromimg = intent.getStringExtra("fromimg");
            String result = String.format("%s, %s: %s: %s, %s", action, fromname, msg, fromimg, dataid);
            Toast.makeText(MainActivity.this, result, Toast.LENGTH_LONG).show();
        }

        // Registers mListener, so the init, billing, share, upload and login results reach this
        // activity.
        mAgent.init(this, mListener);

        mAgent.setGender(1);

        // The return value is discarded.
        mAgent.isMusicEnabled();

        // Settings
        ListView listView = new ListView(this);
        // -1 is MATCH_PARENT for both width and height, so the list fills the screen.
        listView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mMenu);
        listView.setAdapter(adapter);
        setContentView(listView);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // pos is the index into mMenu.
                switch (pos) {
                    case 0:
                        mAgent.order(MainActivity.this, 1, "WX");
                        break;
                    case 1:
                        mAgent.order(MainActivity.this, 1, "ALI");
                        break;
                    case 2:
                        // Needs at least three options, because the dialog's three buttons use
                        // indexes 0, 1 and 2.
                        final String[] choices = mAgent.getOptionList(2);

                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Positive picks choices[0] and neutral picks choices[1]; the
                                // negative button falls through to the else branch and picks
                                // choices[2].
                                if (which == AlertDialog.BUTTON_POSITIVE) {
                                    // 第一项
                                    mAgent.order(MainActivity.this, 2, choices[0]);
                                } else if (which == AlertDialog.BUTTON_NEUTRAL) {
                                    // 第二项
                                    mAgent.order(MainActivity.this, 2, choices[1]);
                                } else {
                                    // 第三项
                                    mAgent.order(MainActivity.this, 2, choices[2]);
                                }
                            }
                        };
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle("pay")
                                .setMessage("options")
                                .setPositiveButton(choices[0], listener)
                                .setNegativeButton(choices[2], listener)
                                .setNeutralButton(choices[1], listener).show();
                        break;
                    case 3:
                        // Each of rows 3 to 6 places an order with only an id, then runs the
                        // action its label names.
                        mAgent.order(MainActivity.this, 3);
                        getCustomConfig();
                        break;
                    case 4:
                        mAgent.order(MainActivity.this, 4);
                        mAgent.onBegin("Level1");
                        break;
                    case 5:
                        mAgent.order(MainActivity.this, 5);
                        mAgent.onCompleted("Level1");
                        break;
                    case 6:
                        mAgent.order(MainActivity.this, 6);
                        mAgent.onFailed("Level1", "Lose");
                        break;
                    case 7:
                        testStatsInterface();
                        break;
                    case 8:
                        mAgent.onShare(CeltAgent.SHARE_WEIXIN_TIMELINE, 13, null, "the title", "the desc", 0);
                        break;
                    case 9:
                        // Looks for the file in the com.pelvenex.d folder under external storage;
                        // the result arrives later in onUploadResult.
                        File video = new File(Environment.getExternalStorageDirectory(), "com.pelvenex.d/Pandora.mp4");
                        mAgent.uploadFile(video);
                        break;
                    case 10:
                        File image = new File(Environment.getExternalStorageDirectory(), "com.pelvenex.d/screenshot.jpg");
                        mAgent.uploadFile(image);
                        break;
                    case 11:
                        // The result arrives in onLoginResult, which routes it to the matching
                        // server call.
                        mAgent.login(MainActivity.this, CeltAgent.LOGIN_WEIXIN);
                        break;
                    case 12:
                        mAgent.login(MainActivity.this, CeltAgent.LOGIN_WEIBO);
                        break;
                    case 13:
                        mAgent.login(MainActivity.this, CeltAgent.LOGIN_QQ);
                        break;
                    case 14:
                        // Reads an empty key with an empty JSONObject as the default; the return
                        // value is discarded.
                        CustomConfig.getInstance().getJson("", new JSONObject());
                        break;

                    case 15:
                        // Only logs the path of the app's internal files directory.
                        String path =MainActivity.this.getFilesDir().getAbsolutePath();
                        Log.e("wq", "path:"+path);
                        break;
                }
            }
        });

        // 让用户设置自己的用户标识
        mAgent.bindUser(10, "WB");

        // 下面是服务器测试代码
        mAgent.getOrderId();
    }

    /**
     * Reads typed values from the CustomConfig singleton, each with a default used when the key
     * has no value, then shows the bool, int and string values in a toast.
     */
    private void getCustomConfig() {
        CustomConfig config = CustomConfig.getInstance();

        // 读取不同类型的定制
        config.getArray("tasks", new JSONArray());

        // 下面的语句根据我们服务器端的设置内容进行获取
        boolean my_bool_value = config.getBoolean("my_bool_key", false);
        config.getDouble("my_double_key", 0.1);
        int my_int_value = config.getInt("my_int_key", 0);
        String my_str_value = config.getString("my_str_key", "default string");

        String result = "result: " + my_bool_value + "  " + my_int_value + "  " + my_str_value;
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
    }

    /**
     * Fires a fixed sequence of stats calls with sample values; nothing is shown to the user.
     */
    private void testStatsInterface() {
        CeltAgent agent = CeltAgent.getInstance();
        agent.onPay(10.1, 1000.0, 2);
        agent.onBegin("level1");
        agent.onCompleted("level1");
        // A null reason is passed here, unlike the Lose reason that row 6 sends.
        agent.onFailed("level1", null);
        agent.onBuy("helmet", 1, 1000.0);
        agent.onUse("magic_bottle", 2, 50.0);
        agent.onReward(1000.0, 1);
        agent.onReward("sword", 1, 100.0, 1);
        agent.setLevel(1);
        agent.onEvent("event");
    }

    @Override
    protected void onResume() {
        // The agent is notified before the framework's onResume; onPause likewise notifies it
        // before calling super.
        mAgent.onResume(this);
        super.onResume();
    }


    @Override
    protected void onPause() {
        mAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Lets the agent run its exit handling before the activity is destroyed.
        mAgent.onExit(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // If confirmExit returns true, the agent has taken the back press and the default finish
        // is skipped; false lets the activity close normally.
        if (!mAgent.confirmExit(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for these two request codes are rebroadcast with a matching action, so receivers
        // registered for QQ.Login or WB.Login can handle them. A result without data is not
        // forwarded.
        if (requestCode == 11101 && data != null) {
            data.setAction("QQ.Login");
            this.sendBroadcast(data);
        }
        else if (requestCode == 32973 && data != null) {
            // Unlike the QQ.Login branch, this one also adds the request and result codes as
            // extras.
            data.setAction("WB.Login");
            data.putExtra("requestCode", requestCode);
            data.putExtra("resultCode", resultCode);
            this.sendBroadcast(data);
        }
        // super runs for every request, whether or not it was forwarded.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
