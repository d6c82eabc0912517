package com.galtavel.filemanager.android.ui.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class MultiChoiceAdapter extends BaseAdapter
{
	/** Is we are in select mode */
	private boolean				isSelecting;

	/** Contains list of selected position */
	private ArrayList<Integer>	mSelectedPos	= new ArrayList<Integer>();

	/** Start select */
	public void startSelecting()
	{
		isSelecting = true;
		// Invalidated, not just changed, because entering select mode changes the row type for
		// style 202.
		notifyDataSetInvalidated();
	}

	/** End select mode */
	public void stopSelecting()
	{
		mSelectedPos.clear();
		isSelecting = false;
		notifyDataSetInvalidated();
	}

	/** Get select mode */
	public boolean isSelecting()
	{
		return isSelecting;
	}

	/** Get selected item's count */
	public int getSelectedCount()
	{
		return mSelectedPos.size();
	}

	/** Get currently select position */
	protected ArrayList<Integer> getSelectedPos()
	{
		return mSelectedPos;
	}

	/**
	 * Toggle selecting position
	 * 
	 * @param position
	 *            Position to toggle
	 */
	public void toggleSelect(int position)
	{
		if (mSelectedPos.contains(position))
		{
			// Boxed so that remove(Object) removes the value, not the element at that index.
			mSelectedPos.remove(new Integer(position));
		}
		else
		{
			mSelectedPos.add(position);
		}

		notifyDataSetChanged();
	}

	/** Select all position */
	public void selectAll()
	{
		// Only do things if selected count is less than total count
		if (mSelectedPos.size() < getCount())
		{
			// Clear our position list
			mSelectedPos.clear();
			// Add every position
			for (int index = getCount() - 1; index >= 0; index--)
			{
				mSelectedPos.add(index);
			}

			notifyDataSetInvalidated();
		}
	}

	/** Unselect all */
	public void unselectAll()
	{
		// Only unselect when we have something selected
		if (mSelectedPos.size() > 0)
		{
			mSelectedPos.clear();

			// Only notifies when something was selected, so calling this on an empty selection
			// does nothing.
			notifyDataSetChanged();
		}
	}

	/**
	 * Is specified position selected
	 * 
	 * @param position
	 *            Position to check
	 */
	public boolean isSelected(int position)
	{
		return mSelectedPos.contains(position);
	}
}
