/*
 * Builds the submenu that picks which images the browser lists. Each radio entry writes its
 * ImageFilter.Selection name into the plug-in preference store. On construction, init reads the
 * stored name back and checks the matching entry.
 */
package com.talleno.studio.amibrowser.actions;

import com.talleno.studio.amibrowser.ImageBrowserPlugin;
import com.talleno.studio.amibrowser.ImageBrowserPreferenceConstants;
import com.talleno.studio.amibrowser.Messages;
import com.talleno.studio.amibrowser.imageviewer.ImageFilter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;

public class FilterMenu extends MenuManager {
	
	private FilterAction m_ShowAll;
	private FilterAction m_ShowMy;
	private FilterAction m_ShowFavorites;
	private EvtaRelAMI m_OSGI;

	public FilterMenu() {
		super(Messages.menu_filter_text);		
		// The three radio actions are added one after another, so they form one radio group in
		// which checking one entry unchecks the others.
		add(m_ShowAll = new FilterAction(Messages.menu_filter_filter_all, ImageFilter.Selection.ALL));
		add(m_ShowMy = new FilterAction(Messages.menu_filter_filter_my, ImageFilter.Selection.MY));
		add(m_ShowFavorites = new FilterAction(Messages.menu_filter_filter_favorites, ImageFilter.Selection.FAVORITES));
		add(m_OSGI = new EvtaRelAMI());
		init();
	}
	
	class EvtaRelAMI extends Action {

		/**
		 * It is created disabled and is never enabled here, so run cannot be reached from the
		 * menu.
		 */
		EvtaRelAMI() {
			setText(Messages.menu_filter_filter_osgi);
			setEnabled(false);
		}

		public void run() {
			// not implemented; the action is always disabled
			throw new RuntimeException();
		}
	};

	public class FilterAction extends Action {

		private ImageFilter.Selection m_Selection;

		public FilterAction(String aText, ImageFilter.Selection aSelection) {
			super(aText, IAction.AS_RADIO_BUTTON);
			m_Selection = aSelection;
		}

		/**
		 * @see org.eclipse.jface.action.Action#run()
		 */
		public void run() {
			// The value stored is the enum constant name, for example "MY", which init later turns
			// back into a constant with valueOf.
			ImageBrowserPlugin.getDefault().getPreferenceStore().setValue(
					ImageBrowserPreferenceConstants.P_FILTER_SELECTION, m_Selection.name());
		}
	}

	private void init() {
		ImageFilter.Selection selection;
		try {
			// If nothing is stored, or the stored text names no constant, valueOf throws and the
			// catch falls back to ALL. With ALL, only the first entry is shown as checked.
			selection = ImageFilter.Selection.valueOf(ImageBrowserPlugin.getDefault().getPreferenceStore().getString(
					ImageBrowserPreferenceConstants.P_FILTER_SELECTION));
		} catch (Exception e) {
			selection = ImageFilter.Selection.ALL;
		}
		m_ShowAll.setChecked(selection == ImageFilter.Selection.ALL);
		m_ShowMy.setChecked(selection == ImageFilter.Selection.MY);
		m_ShowFavorites.setChecked(selection == ImageFilter.Selection.FAVORITES);
	}
}
