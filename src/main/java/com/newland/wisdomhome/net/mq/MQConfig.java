/*
 * Receives alarm messages from a RabbitMQ broker and passes each one to the rest of the app.
 * setupConnectionFactory copies the credentials, host and port into the factory and must run
 * before basicConsume. basicConsume opens the connection and subscribes to the user's queue;
 * delivery then runs on the client library's consumer thread. Each alarm is queued in BaseData for
 * later dialogs, put at the front of the recent list, notified, and announced. alarm drains the
 * queue into dialogs, and close shuts the connection.
 */
package com.newland.wisdomhome.net.mq;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.newland.wisdomhome.HomeApplication;
import com.newland.wisdomhome.model.BaseData;
import com.newland.wisdomhome.model.response.HisAlarmResponse;
import com.newland.wisdomhome.ui.dialog.AlarmDialog;
import com.newland.wisdomhome.utils.LogUtil;
import com.newland.wisdomhome.utils.NotificationUtils;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class MQConfig {
    private String userName = "guest";
    private String passWord = "guest";
    private String virtualHost = "/";
    /**
     * Static and read only when setupConnectionFactory runs, so it must hold the broker host
     * before then; later changes do not reach a factory that is already set up.
     */
    public static String hostName = "";
    private int portNum = 5673;
    private String queueName = "queue";
    private String exchangeName = "smartHome";
    ConnectionFactory factory = new ConnectionFactory();
    Connection connection;
    Context context;

    public MQConfig(Context context){
        this.context = context;
    }


    public void setupConnectionFactory() {
        factory.setUsername(userName);
        factory.setPassword(passWord);
        factory.setHost(hostName);
        LogUtil.e("rbee1",factory.getHost());
        factory.setPort(portNum);
    }

    public void close(){
        // Closing does network I/O, which Android forbids on the main thread where the service
        // calls this, so it runs on its own thread; if basicConsume never connected, connection is
        // null and the resulting exception is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    connection.close();
                } catch (Exception e) {
                    LogUtil.e("rb",e.toString());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void basicConsume() {
        try{
            LogUtil.e("rbqq",BaseData.userPhone);
            // Blocks until the broker accepts the connection, so this method must run off the main
            // thread; a failure here skips the subscription and is logged by the outer catch.
            connection = factory.newConnection();
            try {
                Channel channel = connection.createChannel();
                LogUtil.e("rbqq","in"+channel.queueDeclare().getQueue());
                final Consumer consumer = new DefaultConsumer(channel) {
                    @Override
                    public void handleDelivery(String consumerTag, Envelope envelope,
                                               AMQP.BasicProperties properties, byte[] body) throws IOException {
                        // Strips every double quote, so a JSON string body such as "Smoke" becomes
                        // Smoke.
                        final String message = new String(body, "UTF-8").replace("\"","");
                        BaseData.alarmmessage.add(message);
                        NotificationUtils.showNotification(HomeApplication.mapp,"报警通知！",message,NotificationUtils.iid);
                        Log.e("rbqq",message+envelope.getRoutingKey());
                        HisAlarmResponse.DataBean.HisAlarm hisAlarm = new HisAlarmResponse.DataBean.HisAlarm();
                        hisAlarm.setErrorInfo(message);
                        hisAlarm.setErrorTime(System.currentTimeMillis());
                        BaseData.lastdata.add(0, hisAlarm);
                        try {
                            // Keeps lastdata at no more than two entries, newest first: the new
                            // alarm goes to the front and a third entry drops the oldest, at the end.
                            if (BaseData.lastdata.size() > 2){
                                BaseData.lastdata.remove(2);
                            }
                            // This is the "getAlarm" broadcast that the AlarmReceiver registered
                            // in BaseActivity.onResume listens for.
                            context.sendBroadcast(new Intent("getAlarm"));
                            EventBus.getDefault().post("getAlarmData");
                        }catch (Exception e){
                            Log.e("try",""+e.toString());
                        }
                    }
                };
                // With autoAck true the broker counts a message as handled once it is sent, so an
                // exception thrown in handleDelivery does not bring it back.
                channel.basicConsume("SmartHome"+BaseData.userPhone, true, consumer);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("rb",e.toString());
            }
        }catch (Exception e){
            e.printStackTrace();
            LogUtil.e("rbee5",""+e.toString());
        }
    }

    public static void alarm(Context context){
        LogUtil.e("zzczxc","in"+BaseData.alarmmessage.size());
        if (BaseData.alarmmessage.size() > 0){
            try {
                // Walks from the end so that remove(i) never shifts an entry not yet shown; with
                // three pending messages it shows index 2, 1, then 0 and leaves the list empty,
                // but if a dialog throws, the loop stops and the rest stay for the next call.
                for (int i = BaseData.alarmmessage.size()-1; i >= 0 ; i--) {
                    new AlarmDialog(context, BaseData.alarmmessage.get(i)).show();
                    BaseData.alarmmessage.remove(i);
                }
            }catch (Exception e){
                Log.e("zzczxc",""+e.toString());
            }
        }
    }

}
