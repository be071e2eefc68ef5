package com.belrazo.binder.ui.todo;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrazo.binder.common.base.BaseFragment;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.util.DialogUtils;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.data.AsyncResource;

import org.parceler.Parcels;

/**
 * Fragment to edit the edit and complete controls of a todo.
 */
public class EditTodoControlsFragment extends BaseFragment {

    /**
     * Scoped to this fragment by ViewModelProviders.of(this), so it and its pending result outlive
     * a configuration change of the view.
     */
    private TodoViewModel viewModel;
    /**
     * Stays null when the arguments carry no BinderTodoVO, and is still passed to saveTodo in that
     * case.
     */
    protected BinderTodo binderTodo;

    private TextView saveButton;
    private int originalEditable;
    private int originalCompletable;
    /**
     * Current selections, written by the radio group listeners through radioToControlType.
     */
    private int editableType;
    private int completableType;

    /**
     * Any failure code but 3000 also finishes with RESULT_OK, so the caller tells success from
     * failure by the state_code extra, which is an ordinal of AsyncResource.LoadStatus.
     */
    private final Observer<AsyncResource<Boolean>> resultObserver = new Observer<AsyncResource<Boolean>>() {
        @Override
        public void onChanged(AsyncResource<Boolean> resource) {
            if (resource == null)
                return;

            if (resource.getState() == AsyncResource.LoadStatus.REQUESTING) {
                showProgress();
            } else if (resource.getState() == AsyncResource.LoadStatus.COMPLETED) {
                hideProgress();
                // The activity can be gone if the result lands after detach; nothing is returned
                // then.
                if (getActivity() != null) {
                    Intent intent = new Intent();
                    intent.putExtra("state_code", AsyncResource.LoadStatus.COMPLETED.ordinal());
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            } else if (resource.getState() == AsyncResource.LoadStatus.FAILED) {
                hideProgress();
                // Code 3000 keeps the screen open behind an error dialog, so the user can press
                // Save again.
                if (resource.getCode() == 3000) {
                    DialogUtils.showErrorDialog(getContext(), null);
                } else {
                    if (getActivity() != null) {
                        Intent intent = new Intent();
                        intent.putExtra("state_code", AsyncResource.LoadStatus.FAILED.ordinal());
                        intent.putExtra("error_code", resource.getCode());
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                }
            }
        }
    };

    /**
     * Maps a checked radio id to a control type; which is 1 for the edit group and 2 for the
     * complete group. For example, (2, radio_btn_todo_complete_control_assignee) gives 20, while
     * an id from the other group, or -1 from a cleared group, falls through to 0.
     */
    private int radioToControlType(int which, int radioButtonId) {
        int controlType = 0;

        if (which == 1) {
            if (radioButtonId == R.id.radio_btn_todo_edit_control_anyone) {
                controlType = 0;
            } else if (radioButtonId == R.id.radio_btn_todo_edit_control_internal) {
                controlType = 10;
            }
        } else if (which == 2) {
            if (radioButtonId == R.id.radio_btn_todo_complete_control_anyone) {
                controlType = 0;
            } else if (radioButtonId == R.id.radio_btn_todo_complete_control_internal) {
                controlType = 10;
            } else if (radioButtonId == R.id.radio_btn_todo_complete_control_assignee) {
                controlType = 20;
            }
        }

        return controlType;
    }

    /**
     * Inverse of radioToControlType. A type with no button in that group yields 0: (1, 20) returns
     * 0 because the edit group has no assignee button.
     */
    private int controlTypeToRadio(int which, int controlType) {
        int radioButtonId = 0;

        if (which == 1) {
            if (controlType == 0) {
                radioButtonId = R.id.radio_btn_todo_edit_control_anyone;
            } else if (controlType == 10) {
                radioButtonId = R.id.radio_btn_todo_edit_control_internal;
            }
        } else if (which == 2) {
            if (controlType == 0) {
                radioButtonId = R.id.radio_btn_todo_complete_control_anyone;
            } else if (controlType == 10) {
                radioButtonId = R.id.radio_btn_todo_complete_control_internal;
            } else if (controlType == 20) {
                radioButtonId = R.id.radio_btn_todo_complete_control_assignee;
            }
        }

        return radioButtonId;
    }

    /**
     * saveButton exists only after onCreateOptionsMenu, which runs only when the host is an
     * AppCompatActivity, so earlier calls do nothing. With originals 0 and 10, picking the
     * assignee completion button makes completableType 20 and enables Save; picking internal again
     * disables it.
     */
    private void updateSaveButton() {
        if (saveButton != null)
            saveButton.setEnabled(originalEditable != editableType || originalCompletable != completableType);
    }

    @Override
    public View onCreateView( LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_editing_todo_controls, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_branding_text, menu);

        final MenuItem menuItem = menu.findItem(R.id.menu_item_text);
        // The item shows a custom action view, and taps on an action view do not reach
        // onOptionsItemSelected by themselves, so the click listener below forwards them.
        saveButton = menuItem.getActionView().findViewById(R.id.tv_menu_branding_text);
        saveButton.setText(R.string.Save);
        saveButton.setBackground(null);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionsItemSelected(menuItem);
            }
        });

        // The menu can be built after onViewCreated has set the selections, so the enabled state
        // is computed again here.
        updateSaveButton();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sends the current selections; the outcome comes back through resultObserver, which
        // finishes the activity.
        if (item.getItemId() == R.id.menu_item_text) {
            viewModel.updateControlsType(editableType, completableType);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // LiveData hands its latest value to an observer when it becomes active, so a result that
        // arrived while the fragment was stopped is still handled on restart.
        viewModel.getResult().observe(this, resultObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Must be the same instance passed to observe in onStart, which is why resultObserver is a
        // single final field.
        viewModel.getResult().removeObserver(resultObserver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar_editing_todo_controls);
        FragmentActivity activity = getActivity();
        // The Save menu is only requested when the host can take the toolbar as its action bar.
        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            setHasOptionsMenu(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        });

        RadioGroup radioGroupTodoEditControl = view.findViewById(R.id.radio_group_todo_edit_control);
        RadioGroup radioGroupTodoCompleteControl = view.findViewById(R.id.radio_group_todo_complete_control);
        RadioButton radioBtnTodoCompleteControlInternal = view.findViewById(R.id.radio_btn_todo_complete_control_internal);
        Group groupImTodoInfo = view.findViewById(R.id.group_select_todo_control_info);

        boolean canSelectInternal;
        Bundle args = getArguments();
        originalEditable = 0;
        originalCompletable = 0;
        if (args != null) {
            BinderTodoVO binderTodoVO = (BinderTodoVO) Parcels.unwrap(args.getParcelable("BinderTodoVO"));
            if (binderTodoVO != null) {
                binderTodo = binderTodoVO.toBinderTodo();
                originalEditable = binderTodo.getEditableType();
                originalCompletable = binderTodo.getCompletableType();
                Actor assignee = binderTodo.getAssignee();
                // Internal completion can be chosen when there is no assignee or the assignee is
                // an internal user.
                canSelectInternal = assignee == null || assignee.isInternalUser();
            } else {
                canSelectInternal = true;
            }
        } else {
            canSelectInternal = true;
        }

        // The listeners are attached before the initial check calls below, so those calls run
        // through them and update the types.
        radioGroupTodoEditControl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                editableType = radioToControlType(1, checkedId);
                updateSaveButton();
            }
        });
        radioGroupTodoCompleteControl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                completableType = radioToControlType(2, checkedId);
                updateSaveButton();
            }
        });

        radioGroupTodoEditControl.check(controlTypeToRadio(1, originalEditable));
        // Set directly so editableType equals the original even when check raises no change.
        editableType = originalEditable;
        updateSaveButton();
        radioGroupTodoCompleteControl.check(controlTypeToRadio(2, originalCompletable));
        // When internal cannot be selected, the info group is shown and the internal completion
        // button is disabled.
        groupImTodoInfo.setVisibility(canSelectInternal ? View.GONE : View.VISIBLE);
        radioBtnTodoCompleteControlInternal.setEnabled(canSelectInternal);
        // viewModel must be set here, before onStart observes its result and before Save can call
        // updateControlsType.
        viewModel = ViewModelProviders.of(this).get(TodoViewModel.class);
        viewModel.saveTodo(binderTodo);
    }
}
