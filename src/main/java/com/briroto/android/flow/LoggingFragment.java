package com.briroto.android.flow;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * Extension of {@link Fragment} that logs the class name and method
 * name (plus method argument(s), if any) to logcat, using tag "flow".
 */

public class LoggingFragment extends Fragment
{
    //  Construction
    //

    /**
     *  Constructor
     */

    public LoggingFragment()
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), null);
    }

    //  Fragment
    //

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), new Object[]{savedInstanceState});

        //  Super
        //

        super.onActivityCreated(savedInstanceState);
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), new Object[]{requestCode, resultCode, data});

        //  Super
        //

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     *  {@inheritDoc}
     */
    @Override
    public void onAttach(Activity activity)
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), new Object[]{activity});

        //  Super
        //

        super.onAttach(activity);
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), new Object[]{newConfig});

        //  Super
        //

        super.onConfigurationChanged(newConfig);
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), new Object[]{item});

        //  Super
        //

        return super.onContextItemSelected(item);
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), new Object[]{savedInstanceState});

        //  Super
        //

        super.onCreate(savedInstanceState);
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings({"EmptyMethod", "NullableProblems"})
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), new Object[]{transit, enter, nextAnim});

        //  Super
        //

        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), new Object[]{menu, v, menuInfo});

        //  Super
        //

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), new Object[]{menu, inflater});

        //  Super
        //

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings({"EmptyMethod", "NullableProblems"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), new Object[]{inflater, container, savedInstanceState});

        //  Super
        //

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void onDestroy()
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), null);

        //  Super
        //

        super.onDestroy();
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void onDestroyOptionsMenu()
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), null);

        //  Super
        //

        super.onDestroyOptionsMenu();
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void onDestroyView()
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), null);

        //  Super
        //

        super.onDestroyView();
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void onDetach()
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), null);

        //  Super
        //

        super.onDetach();
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), new Object[]{hidden});

        //  Super
        //

        super.onHiddenChanged(hidden);
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState)
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), new Object[]{activity, attrs, savedInstanceState});

        //  Super
        //

        super.onInflate(activity, attrs, savedInstanceState);
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void onLowMemory()
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), null);

        //  Super
        //

        super.onLowMemory();
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), new Object[]{item});

        //  Super
        //

        return super.onOptionsItemSelected(item);
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void onOptionsMenuClosed(Menu menu)
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), new Object[]{menu});

        //  Super
        //

        super.onOptionsMenuClosed(menu);
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void onPause()
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), null);

        //  Super
        //

        super.onPause();
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), new Object[]{menu});

        //  Super
        //

        super.onPrepareOptionsMenu(menu);
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void onResume()
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), null);

        //  Super
        //

        super.onResume();
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), new Object[]{outState});

        //  Super
        //

        super.onSaveInstanceState(outState);
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void onStart()
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), null);

        //  Super
        //

        super.onStart();
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void onStop()
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), null);

        //  Super
        //

        super.onStop();
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), new Object[]{view, savedInstanceState});

        //  Super
        //

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), new Object[]{savedInstanceState});

        //  Super
        //

        super.onViewStateRestored(savedInstanceState);
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void setArguments(Bundle args)
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), new Object[]{args});

        //  Super
        //

        super.setArguments(args);
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void setHasOptionsMenu(boolean hasMenu)
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), new Object[]{hasMenu});

        //  Super
        //

        super.setHasOptionsMenu(hasMenu);
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void setInitialSavedState(Fragment.SavedState state)
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), new Object[]{state});

        //  Super
        //

        super.setInitialSavedState(state);
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void setMenuVisibility(boolean menuVisible)
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), new Object[]{menuVisible});

        //  Super
        //

        super.setMenuVisibility(menuVisible);
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void setRetainInstance(boolean retain)
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), new Object[]{retain});

        //  Super
        //

        super.setRetainInstance(retain);
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void setTargetFragment(Fragment fragment, int requestCode)
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), new Object[]{fragment, requestCode});

        //  Super
        //

        super.setTargetFragment(fragment, requestCode);
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), new Object[]{isVisibleToUser});

        //  Super
        //

        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void startActivity(Intent intent)
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), new Object[]{intent});

        //  Super
        //

        super.startActivity(intent);
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), new Object[]{intent, requestCode});

        //  Super
        //

        super.startActivityForResult(intent, requestCode);
    }
}
