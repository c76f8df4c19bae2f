/*
 * Shows a list of FCMTopic items in fcm_topic_row rows, each with the topic name and a switch for
 * its Firebase Cloud Messaging subscription. Turning a switch changes the topic's subscribe flag,
 * calls subscribeToTopic or unsubscribeFromTopic, logs the result and saves the topic with
 * DatabaseHelper.UpdateFCMTopic. Rows are reused through a ViewHolder kept in the row view's tag.
 * The bound FCMTopic sits in the switch's tag, so the one listener made per inflated view works on
 * whichever topic the row shows. Each bind also subscribes again any topic whose flag is 1.
 */
package com.fenrivik.canewspapers.Model;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenrivik.canewspapers.R;
import com.fenrivik.canewspapers.database.DatabaseHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;

public  class TopicAdapter extends ArrayAdapter<FCMTopic> implements View.OnClickListener{

    /**
     * The same list goes to the ArrayAdapter superclass, which getItem reads from.
     */
    private List<FCMTopic> dataSet;
    Context mContext;
    /**
     * One helper per adapter, used by every row's switch listener to save topic changes.
     */
    DatabaseHelper databaseHelper;
    // View lookup cache
    private static class ViewHolder {
        TextView txtName;
        SwitchMaterial switchTopic;
    }
    public TopicAdapter(List<FCMTopic> data, Context context) {
        super(context, R.layout.fcm_topic_row, data);
        this.dataSet = data;
        this.mContext=context;
        databaseHelper=new DatabaseHelper(mContext);
    }
    private int lastPosition = -1;
    @Override
    public void onClick(View v) {
        // The clicked view's tag must hold the row position as an Integer, which is unboxed here
        // for getItem.
        FCMTopic topic=getItem((Integer)v.getTag());
        switch (v.getId())
        {
            case R.id.txtTopicName:
                break;
        }
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        View itemView=convertView;
        final FCMTopic dataModel = getItem(position);
        // This runs on every bind of a subscribed topic, for example each time its row scrolls
        // back into view. The returned Task is not watched here.
        if(dataModel.getIsSubscribe()==1)
        {
            FirebaseMessaging.getInstance().subscribeToTopic(dataModel.getTopicCode());
        }

        // The holder and the switch listener are made only when a new view is inflated. Recycled
        // views keep the ones they already have.
        if (itemView== null) {
            ViewHolder viewHolder =new ViewHolder();
            LayoutInflater inflater=LayoutInflater.from(getContext());
            itemView=inflater.inflate(R.layout.fcm_topic_row,parent,false);

            viewHolder.txtName=(TextView)itemView.findViewById(R.id.txtTopicName);
            viewHolder.switchTopic=itemView.findViewById(R.id.tgTopic);
            // The listener acts on the topic the row shows now, which each bind puts in the
            // switch's tag, so a recycled view changes the right topic.
            viewHolder.switchTopic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    final FCMTopic dataModel = (FCMTopic) buttonView.getTag();
                    if(isChecked)
                    {
                        // The flag is set before the request finishes, and a failed request only
                        // changes the log message, so the saved flag is 1 either way.
                        dataModel.setIsSubscribe(1);
                        FirebaseMessaging.getInstance().subscribeToTopic(dataModel.getTopicCode()).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                String msg =  dataModel.getTopicName() + ": subscribed";
                                if (!task.isSuccessful()) {
                                    msg =  dataModel.getTopicName() + ": Subscribe failed";
                                }
                                Log.d("FirebaseMessaging", msg);
                            }
                        });
                    }
                    else
                    {
                        // Only success is logged. The flag below is set to 0 straight away,
                        // without waiting for the request to finish.
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(dataModel.getTopicCode()).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Log.d("FirebaseMessaging",  dataModel.getTopicName() + ": UnSubscribed");
                            }
                        });
                        dataModel.setIsSubscribe(0);
                    }
                    // Runs on every switch change, including the one triggered by setChecked below
                    // when the shown state changes.
                    databaseHelper.UpdateFCMTopic(dataModel);
                }
            });
            itemView.setTag(viewHolder);

        }
        // Text and switch state are set on every bind, new or recycled view. The tag comes first,
        // so the listener call that setChecked may make stores this row's topic.
        ViewHolder viewHolder = (ViewHolder)itemView.getTag();
        viewHolder.switchTopic.setTag(dataModel);
        viewHolder.txtName.setText(dataModel.getTopicName());

        // The switch state comes from isCheck(), not from getIsSubscribe().
        viewHolder.switchTopic.setChecked(dataModel.isCheck());

        // Stored but never read.
        lastPosition =position;

        return itemView;
    }

}
