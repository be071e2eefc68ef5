package com.belrazo.binder.ui.todo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrazo.binder.common.base.BaseFragment;
import com.belrazo.mepsdk.R;

/**
 * Fragment to select a todo edit or complete control.
 */
public class SelectTodoControlsFragment extends BaseFragment {

    private int controlType = 1;                // 1: edit control, 2: complete control
    private int selectedType = 0;               // -1, 0, 10, 20

    /**
     * Reads controlType, so it must only be called after onViewCreated has set it. With
     * controlType 2 the assignee button gives 20; an unknown id gives 0.
     */
    private int radioToType(int radioButtonId) {
        int type = 0;

        if (controlType == 1) {
            if (radioButtonId == R.id.radio_btn_todo_edit_control_anyone) {
                type = 0;
            } else if (radioButtonId == R.id.radio_btn_todo_edit_control_internal) {
                type = 10;
            }
        } else if (controlType == 2) {
            if (radioButtonId == R.id.radio_btn_todo_complete_control_anyone) {
                type = 0;
            } else if (radioButtonId == R.id.radio_btn_todo_complete_control_internal) {
                type = 10;
            } else if (radioButtonId == R.id.radio_btn_todo_complete_control_assignee) {
                type = 20;
            }
        }

        return type;
    }

    /**
     * Returns 0 when the type has no button in the current group, such as -1, or 20 with
     * controlType 1; callers then check nothing.
     */
    private int typeToRadio(int type) {
        int radioButtonId = 0;

        if (controlType == 1) {
            if (type == 0) {
                radioButtonId = R.id.radio_btn_todo_edit_control_anyone;
            } else if (type == 10) {
                radioButtonId = R.id.radio_btn_todo_edit_control_internal;
            }
        } else if (controlType == 2) {
            if (type == 0) {
                radioButtonId = R.id.radio_btn_todo_complete_control_anyone;
            } else if (type == 10) {
                radioButtonId = R.id.radio_btn_todo_complete_control_internal;
            } else if (type == 20) {
                radioButtonId = R.id.radio_btn_todo_complete_control_assignee;
            }
        }

        return radioButtonId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_todo_controls, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar_editing_todo_controls);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        });

        View textViewTodoEditControlHint = view.findViewById(R.id.edit_control_hint);
        RadioGroup radioGroupTodoEditControl = view.findViewById(R.id.radio_group_todo_edit_control);
        View textViewTodoCompleteControlHint = view.findViewById(R.id.complete_control_hint);
        RadioGroup radioGroupTodoCompleteControl = view.findViewById(R.id.radio_group_todo_complete_control);
        RadioButton radioBtnTodoCompleteControlInternal = view.findViewById(R.id.radio_btn_todo_complete_control_internal);
        Group groupImTodoInfo = view.findViewById(R.id.group_select_todo_control_info);

        // With no arguments the field defaults apply: edit group, type 0, internal allowed.
        Bundle args = getArguments();
        boolean canSelectInternal = true;
        if (args != null) {
            int editableType = args.getInt("todo_editable_type", -1);
            int completableType = args.getInt("todo_completable_type", -1);
            // Edit mode applies only when the editable type alone is given; otherwise complete
            // mode. For example, editable 10 with completable absent gives controlType 1 and
            // selectedType 10, which checks the internal edit button, while both absent gives
            // controlType 2 and selectedType -1, so no button is checked.
            controlType = (editableType != -1 && completableType == -1) ? 1 : 2;
            selectedType = (editableType != -1 && completableType == -1) ? editableType : completableType;
            // Bundle.getBoolean returns false for a missing key, so arguments without this key
            // disable internal completion.
            canSelectInternal = args.getBoolean("can_select_internal");
        }

        int radioButtonId = typeToRadio(selectedType);
        if (controlType == 1) {
            textViewTodoEditControlHint.setVisibility(View.VISIBLE);
            radioGroupTodoEditControl.setVisibility(View.VISIBLE);
            textViewTodoCompleteControlHint.setVisibility(View.GONE);
            radioGroupTodoCompleteControl.setVisibility(View.GONE);
            groupImTodoInfo.setVisibility(View.GONE);

            // Checked before the listener is attached, because the listener finishes the activity
            // on any change.
            if (radioButtonId != 0) {
                radioGroupTodoEditControl.check(radioButtonId);
            }
            radioGroupTodoEditControl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    // The first change returns at once; there is no separate confirm step.
                    int todoEditableType = radioToType(checkedId);
                    if (getActivity() != null) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("todo_editable_type", todoEditableType);
                        intent.putExtras(bundle);

                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                }
            });
        } else if (controlType == 2) {
            textViewTodoEditControlHint.setVisibility(View.GONE);
            radioGroupTodoEditControl.setVisibility(View.GONE);
            textViewTodoCompleteControlHint.setVisibility(View.VISIBLE);
            radioGroupTodoCompleteControl.setVisibility(View.VISIBLE);
            groupImTodoInfo.setVisibility(canSelectInternal ? View.GONE : View.VISIBLE);
            radioBtnTodoCompleteControlInternal.setEnabled(canSelectInternal);

            if (radioButtonId != 0) {
                radioGroupTodoCompleteControl.check(radioButtonId);
            }
            radioGroupTodoCompleteControl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    // Same as the edit case, but the result goes under the completable key.
                    int todoCompletableType = radioToType(checkedId);
                    if (getActivity() != null) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("todo_completable_type", todoCompletableType);
                        intent.putExtras(bundle);

                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                }
            });
        }
    }
}
