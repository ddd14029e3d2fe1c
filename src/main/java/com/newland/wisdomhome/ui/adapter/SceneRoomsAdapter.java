/*
 * Binds a scene's room strategies to rows with the room, device type and an on/off box, and sends
 * each user toggle to the server through ApiContent.setSceneControl. The reply is handled on the
 * main thread. A success updates the record's status and shows a toast, and a non-200 reply shows
 * the server's message. Only the record's status feeds later binds. After a failed request, the
 * box keeps what the user set until the row is bound again from the record.
 */
package com.newland.wisdomhome.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.newland.wisdomhome.R;
import com.newland.wisdomhome.model.response.BaseResponse;
import com.newland.wisdomhome.model.response.SceneResponse;
import com.newland.wisdomhome.net.api.ApiContent;
import com.newland.wisdomhome.utils.LogUtil;
import com.newland.wisdomhome.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

/**
 * The room strategies of a scene: room, device type and a switch for whether the strategy takes
 * part in the scene (status "1") or not ("0"). A user toggle is sent to the server at once.
 */
public class SceneRoomsAdapter extends RecyclerView.Adapter<SceneRoomsAdapter.ViewHolder> {
    Context context;

    public SceneRoomsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Empty until setDatas; status changes confirmed by the server are written into these same
     * records.
     */
    ArrayList<SceneResponse.DataBean> datas = new ArrayList<>();

    public ArrayList<SceneResponse.DataBean> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<SceneResponse.DataBean> datas) {
        this.datas = datas;
    }

    @Override
    public SceneRoomsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_scenerooms, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SceneRoomsAdapter.ViewHolder holder, final int position) {
        holder.textName.setText("" + datas.get(position).getPosName());
        holder.textType.setText("" + datas.get(position).getTypeName());
        // Status "1" is on; any other value is off.
        holder.switchState.setChecked("1".equals(datas.get(position).getStatus()));
        holder.switchState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked above also fires a listener left from an earlier bind; isPressed
                // keeps those calls from sending requests.
                if (buttonView.isPressed()) {
                    // Computed before the request so the success handler stores exactly the value
                    // that was sent.
                    final String status = isChecked ? "1" : "0";
                    // The record id and the new status go to the server. observeOn moves the reply
                    // to the main thread, where toasts and data updates may run.
                    ApiContent.setSceneControl(datas.get(position).getId(), status).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<BaseResponse>() {
                        @Override
                        public void onNext(BaseResponse baseResponse) {
                            // Logs the full reply as JSON under the tag cxy.
                            LogUtil.e("cxy", new Gson().toJson(baseResponse));
                            // Only code 200 counts as success; any other code shows the server's
                            // own message instead.
                            if (baseResponse.getCode() == 200) {
                                // The item follows the server, so a later rebind shows the new state.
                                datas.get(position).setStatus(status);
                                ToastUtils.toast(context, "操作成功！");
                            } else {
                                ToastUtils.toast(context, baseResponse.getMsg());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Reached when the request itself fails, for example without a
                            // connection, as opposed to a reply with an error code.
                            ToastUtils.toastCustom(context, "未能连接至服务端，请检查网络。");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textName;
        public TextView textType;
        /**
         * A CheckBox serves as the on/off switch; its id is switchState.
         */
        CheckBox switchState;

        public ViewHolder(View itemView) {
            super(itemView);
            textName = (TextView) itemView.findViewById(R.id.textName);
            textType = (TextView) itemView.findViewById(R.id.textType);
            switchState = (CheckBox) itemView.findViewById(R.id.switchState);
        }
    }
}
