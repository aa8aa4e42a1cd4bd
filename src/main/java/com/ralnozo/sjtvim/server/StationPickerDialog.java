/*
 * Shows a dialog where the user picks a station from a spinner, edits a text and taps up to two
 * buttons. The spinner lists each RoutePlan's start name. The setters only store values in fields,
 * and onCreate reads those fields when the dialog is first created. So setStations,
 * setSelectedIndex and the listeners must be called before the dialog is shown, or they have no
 * effect. The left button dismisses the dialog unless a left listener was given, and the right
 * button appears only when a right listener was given.
 */
package com.ralnozo.sjtvim.server;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.server.model.RoutePlan;

import java.util.ArrayList;
import java.util.List;

/**
 * 车站选择弹框
 */
public class StationPickerDialog extends Dialog {

    private Context context;
    private String content;
    private String leftText;
    private String rightText;
    /**
     * Defaults to 0, so the spinner opens on the first station unless setSelectedIndex is called;
     * the value is a position in the stations list.
     */
    private int selectedIndex;
    private List<RoutePlan> stations;

    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;
    private AdapterView.OnItemSelectedListener itemSelectedListener;

    public StationPickerDialog(Context context, String content, String leftText, String rightText) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.content = content;
        this.leftText = leftText;
        this.rightText = rightText;
    }

    /**
     * 获取站点名称列表
     */
    private List<String> getStationNames() {
        // Returns an empty list rather than null when no stations were set, so onCreate still gets
        // an adapter. Names are added in list order, so spinner position i always matches
        // stations.get(i).
        List<String> names = new ArrayList<>();
        if (stations == null) return names;
        for (int i = 0; i < stations.size(); i++) {
            names.add(stations.get(i).getStartName());
        }
        return names;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bus_custom_dialog_layout);

        // 站点选择 Spinner
        Spinner spinner = findViewById(R.id.bus_spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.bus_spinner_item, getStationNames());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The index must be a valid position in the list built above; it is applied once, at
        // creation.
        spinner.setSelection(selectedIndex);
        // Attached only when provided; without one, spinner changes are not reported anywhere.
        if (itemSelectedListener != null) {
            spinner.setOnItemSelectedListener(itemSelectedListener);
        }

        // 内容
        EditText contentEt = findViewById(R.id.bus_dialog_content);
        contentEt.setText(content);

        // 左侧按钮（默认关闭）
        Button leftBtn = findViewById(R.id.bus_dialog_left_btn);
        leftBtn.setText(leftText);
        // Without a caller listener, the left button falls back to dismissListener. That field is
        // initialised during construction, so it is already set when onCreate runs.
        if (leftClickListener != null) {
            leftBtn.setOnClickListener(leftClickListener);
        } else {
            leftBtn.setOnClickListener(dismissListener);
        }

        // 右侧按钮
        Button rightBtn = findViewById(R.id.bus_dialog_right_btn);
        // rightText is applied only on this branch, so it is ignored when no right listener was
        // set.
        if (rightClickListener != null) {
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setOnClickListener(rightClickListener);
            rightBtn.setText(rightText);
        } else {
            rightBtn.setVisibility(View.GONE);
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setLeftClickListener(View.OnClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
    }

    public void setRightClickListener(View.OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
    }

    public void setItemSelectedListener(AdapterView.OnItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    public void setStations(List<RoutePlan> stations) {
        this.stations = stations;
    }

    /**
     * 默认关闭监听，用于关闭弹出框
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A failure while dismissing is printed instead of being thrown out of the click
            // handler.
            try {
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
