/*
 * Adds nothing to ViewerSorter, so the inherited ordering applies.
 */
package com.talleno.studio.securitygroups.views;

import org.eclipse.jface.viewers.ViewerSorter;

public class SecurityGroupsSorter extends ViewerSorter
{
}
