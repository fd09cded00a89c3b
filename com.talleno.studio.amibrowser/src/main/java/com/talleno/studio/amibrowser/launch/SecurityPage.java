/*
 * Drives the security tab: a key pair choice, a public-address checkbox, and two lists of security
 * group names, available and selected, between which the user moves names. Each list viewer is fed
 * a java.util.List held in this class. The add and remove handlers edit those lists directly and
 * then refresh both viewers. setGroups must run before the handlers or getSelectedSecurityGroups,
 * since both lists are null until then.
 */
package com.talleno.studio.amibrowser.launch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

public class SecurityPage extends SecurityPageComposite {
    
    ///////////////////////////////////////////////////////////////////////////////////////
    // FIELDS                                                                            //
    ///////////////////////////////////////////////////////////////////////////////////////

    private List<String> m_SelectedList;
    /**
     * Backing list for the available viewer; a name moved by the Add or Remove button ends up in
     * only one of this list and m_SelectedList.
     */
    private List<String> m_AvailableList;
    
    ///////////////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS                                                                      //
    ///////////////////////////////////////////////////////////////////////////////////////
    
    // Invoked by LauchInstanceDialog to create the composite.
    SecurityPage(Composite aParent) {
        super(aParent);
        
        // ArrayContentProvider shows the list elements as they are; ViewerSorter orders them only
        // in the view and leaves the backing lists in insertion order.
        m_AvailableGroups.setContentProvider(new ArrayContentProvider());
        m_AvailableGroups.setSorter(new ViewerSorter());
        m_SelectedGroups.setContentProvider(new ArrayContentProvider());
        m_SelectedGroups.setSorter(new ViewerSorter());
        
        // Handle adding a group to the list of those to add
        m_AddButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent aE) {
                addGroups();
            }
        });
        
        // Handle removing a group from the list of those to add
        m_RemoveButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent aE) {
                removeGroups();
            }
        });
        
        // Change the state of the "Add" button when the selection changes.
        m_AvailableGroups.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent aEvent) {
                // Add is enabled only while at least one available group is picked; Remove below
                // follows the same rule for the selected list.
                m_AddButton.setEnabled(!aEvent.getSelection().isEmpty());
            }
        });
        
        // Change the state of the "Remove" button when the selection changes.
        m_SelectedGroups.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent aEvent) {
                m_RemoveButton.setEnabled(!aEvent.getSelection().isEmpty());
            }
        });
    }
    
    
    ///////////////////////////////////////////////////////////////////////////////////////
    // PACKAGE ACCESS METHODS                                                            //
    ///////////////////////////////////////////////////////////////////////////////////////
    
    public void setKeyPairName(String aKeyPairName) {
        m_KeyPair.setKeyPairName(aKeyPairName);
    }
    
    
    public String getKeyPairName() {
        return m_KeyPair.getKeyPairName();
    }
    
    
    public void setGroups(Collection<String> aAllGroups, Collection<String> aSelectedGroups) {
        // Available means all groups minus the selected ones, and removeAll drops every copy of
        // each. With all [a, b, c] and selected [b], the lists become [a, c] and [b]. A selected
        // name missing from the full list still shows as selected.
        m_AvailableList = new ArrayList<String>(aAllGroups);
        m_AvailableList.removeAll(aSelectedGroups);
        m_SelectedList = new ArrayList<String>(aSelectedGroups);
         
        // Both inputs are the same list objects that the add and remove handlers edit, so a
        // refresh is enough to show their changes.
        m_AvailableGroups.setInput(m_AvailableList);
        m_SelectedGroups.setInput(m_SelectedList);
        
        // Clears both selections so neither list starts with an item picked.
        m_AvailableGroups.setSelection(new StructuredSelection());
        m_SelectedGroups.setSelection(new StructuredSelection());
    }
    
    
    public List<String> getSelectedSecurityGroups() {
        // Returns a copy, so the caller cannot change the page's own list.
        return new ArrayList<String>(m_SelectedList);
    }
    
    
    private void addGroups() {
        StructuredSelection ss = (StructuredSelection) m_AvailableGroups.getSelection();
        // For each picked name, the name is appended to the selected list once and every copy is
        // removed from the available list. With available [a, c] and selected [b], adding c gives
        // [a] and [b, c].
        for(String group : (List<String>)ss.toList()) {
            if(!m_SelectedList.contains(group)) {
                m_SelectedList.add(group);
            }
            if(m_AvailableList.contains(group))
            {
                m_AvailableList.removeAll(Collections.singleton(group));
            }
        }
        // The viewers do not show changes made to their input lists until they are refreshed.
        m_AvailableGroups.refresh();
        m_SelectedGroups.refresh();        
    }

    private void removeGroups() {
        StructuredSelection ss = (StructuredSelection) m_SelectedGroups.getSelection();
        // Mirror of addGroups: the name leaves the selected list and is appended to the available
        // list if it is absent there, and the sorter still places it in order on screen.
        for(String group : (List<String>)ss.toList()) {
            if(m_SelectedList.contains(group)) {
                m_SelectedList.remove(group);
            }
            if(!m_AvailableList.contains(group))
            {
                m_AvailableList.add(group);
            }
        }
        m_AvailableGroups.refresh();
        m_SelectedGroups.refresh();        
    }

    
    public void setPublicNetworkAddress(boolean aPubic) {
        m_PublicAddress.setSelection(aPubic);
    }
    
    
    public boolean isPublicNetworkAddress() {
        return m_PublicAddress.getSelection();
    }
}
