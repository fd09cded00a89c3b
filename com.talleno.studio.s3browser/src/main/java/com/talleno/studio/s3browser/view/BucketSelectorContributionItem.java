/*
 * Puts a read-only drop-down of buckets on a toolbar and publishes the chosen bucket as a
 * selection provider. The combo and its ComboViewer exist only once createControl has run.
 * Listeners registered before that are held in a list and handed to the viewer when it is built.
 * setInput, add, remove and selectFirst all use the viewer, so they must be called after
 * createControl. add and remove also change the input collection itself, so that selectFirst,
 * which reads that collection, sees the same buckets the combo shows. The combo is disabled
 * whenever it holds no items.
 */
package com.talleno.studio.s3browser.view;

import com.talleno.studio.aws.WS3Bucket;
import com.talleno.studio.s3browser.Messages;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class BucketSelectorContributionItem extends ControlContribution implements
        ISelectionProvider {

    /**
     * Null until createControl runs; the selection methods check it, but setInput, add, remove and
     * selectFirst dereference it directly.
     */
    private ComboViewer m_Viewer;

    /**
     * Holds the listeners added before the viewer exists; it is set to null once they have been
     * moved to the viewer.
     */
    private Collection<ISelectionChangedListener> m_Listeners = new ArrayList<ISelectionChangedListener>();

    protected BucketSelectorContributionItem(String aId) {
        super(aId);
    }

    /**
     * The toolbar calls this when it builds its controls, which is the point where m_Viewer stops
     * being null.
     */
    protected Control createControl(Composite aParent) {
        Combo cb_Buckets = new Combo(aParent, SWT.DROP_DOWN | SWT.READ_ONLY);
        cb_Buckets.setToolTipText(Messages.bucket_selector_bucket_tooltip);

        m_Viewer = new ComboViewer(cb_Buckets);
        m_Viewer.setContentProvider(new ArrayContentProvider());
        m_Viewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object aElement) {
                WS3Bucket bucket = (WS3Bucket) aElement;
                return bucket.getTarget().getName();
            }
        });
        // Orders buckets by name with String.compareTo, which is case-sensitive, so "Zeta" sorts
        // before "alpha".
        m_Viewer.setSorter(new ViewerSorter() {
            @Override
            public int compare(Viewer aViewer, Object aE1, Object aE2) {
                WS3Bucket b1 = (WS3Bucket) aE1;
                WS3Bucket b2 = (WS3Bucket) aE2;
                return b1.getTarget().getName().compareTo(b2.getTarget().getName());
            }
        });

        // Set the listeners that were received before the control was
        // created
        for (ISelectionChangedListener listener : m_Listeners) {
            m_Viewer.addSelectionChangedListener(listener);
        }
        // From here on m_Viewer is non-null, so addSelectionChangedListener and
        // removeSelectionChangedListener take the viewer branch and never touch this list again.
        m_Listeners = null;

        return cb_Buckets;
    }

    @Override
    protected int computeWidth(Control aControl) {
        // Fixed width of 200 pixels, whatever the length of the bucket names.
        return 200;
    }

    public void setInput(Collection<WS3Bucket> aData) {
        // The selection is saved before the new input replaces the items and is set again
        // afterwards. If nothing was selected, the first bucket is picked instead. Either way
        // setSelection notifies the selection listeners.
        ISelection saved = m_Viewer.getSelection();
        m_Viewer.setInput(aData);
        if (!saved.isEmpty()) {
            m_Viewer.setSelection(saved);
        } else {
            selectFirst();
        }
        // Runs after the input is set, so that the item count it reads belongs to the new
        // collection.
        updateEnablement();
    }

    public void addSelectionChangedListener(ISelectionChangedListener aListener) {
        if (m_Viewer != null) {
            m_Viewer.addSelectionChangedListener(aListener);
        } else {
            m_Listeners.add(aListener);
        }
    }

    public void removeSelectionChangedListener(ISelectionChangedListener aListener) {
        if (m_Viewer != null) {
            m_Viewer.removeSelectionChangedListener(aListener);
        } else {
            m_Listeners.remove(aListener);
        }
    }

    public ISelection getSelection() {
        // Before the control exists this reports an empty selection instead of dereferencing the
        // null viewer.
        return m_Viewer != null ? m_Viewer.getSelection() : new StructuredSelection();
    }

    public void setSelection(ISelection aSelection) {
        // A selection set before createControl is dropped, not kept for later.
        if (m_Viewer != null) {
            m_Viewer.setSelection(aSelection);
        }
    }

    /**
     * The viewer's input must be a mutable Collection. The bucket is added to both the combo and
     * that collection so that selectFirst sees it.
     */
    public void add(WS3Bucket aBucket) {
        m_Viewer.add(aBucket);
        ((Collection) m_Viewer.getInput()).add(aBucket);
        updateEnablement();
    }

    /**
     * The bucket is removed from both the combo and the input collection so that the two stay
     * matched.
     */
    public void remove(WS3Bucket aBucket) {
        m_Viewer.remove(aBucket);
        ((Collection) m_Viewer.getInput()).remove(aBucket);
        updateEnablement();
    }

    private void updateEnablement() {
        // An input with no items leaves the combo disabled; one or more items enable it.
        m_Viewer.getCombo().setEnabled(m_Viewer.getCombo().getItemCount() > 0);
    }

    /**
     * Takes the first element in the input collection's own iteration order. That element may not
     * be the first name in the sorted combo. An empty collection clears the selection instead.
     */
    public void selectFirst() {
        Collection buckets = (Collection) m_Viewer.getInput();
        if (!buckets.isEmpty()) {
            m_Viewer.setSelection(new StructuredSelection(buckets.iterator().next()));
        } else {
            m_Viewer.setSelection(new StructuredSelection());
        }
    }
}
