package com.bravivex.utils.permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Template for hierarchical combination of Selectors. Every Selector with a range that doesn't contain the range of
 * another Selector, is a leaf in the hierarchy of this template.
 *
 * Modifications and path lookups are synchronized on the instance's predecessor map.
 */
public class SelectorForest<S extends Selector<S>> {
    /**
     * Every Selector ever added; also used to reject duplicates, so each Selector appears at most
     * once.
     */
    private final Set<S> mSelectors = new HashSet<>();                                      // all Selectors in the hierarchy
    /**
     * Selectors that are no other Selector's parent in mPredMap; kept in step with mPredMap by
     * add().
     */
    private final Set<S> mLeafes = new HashSet<>();                                         // all Selectors without children
    /**
     * Each Selector maps to its smallest containing Selector, or to null when nothing contains it,
     * so null acts as the common root.
     */
    private final Map<S, S> mPredMap = new HashMap<>();                                     // the map to the Selectors parent: (child->parent)

    /**
     * Adds the given Selector to the hierarchy. Does nothing if the Selector is already present.
     */
    public void add(S selector) {
        // All three collections are changed together under this lock, so readers that take the
        // same lock never see a half-done insert.
        synchronized (mPredMap) {
            if(mSelectors.contains(selector)) {
                return;
            }

            S bestPred = null;
            // The new Selector starts as a leaf and stays one unless it becomes the parent of an
            // existing Selector.
            mLeafes.add(selector);
            for (S currentSel : mSelectors) {
                S currentPred = mPredMap.get(currentSel);

                // bestPred starts as null, which contains everything, so any container is taken
                // first and is then replaced only by a container inside it.
                if(isDeeper(currentSel, bestPred) && isDeeper(selector, currentSel)) {    // currentSel might be pred of selector
                    bestPred = currentSel;
                }

                // If the new Selector lies inside currentSel's parent (or currentSel has none), it
                // slots in between and becomes currentSel's parent.
                if(isDeeper(currentSel, selector) && isDeeper(selector, currentPred)) {   // selector might be new pred of currentSel
                    mPredMap.put(currentSel, selector);                                                // -> replaces currentSel's previous pred
                    mLeafes.remove(selector);                                                      // -> selector won't be leaf anymore
                }
            }

            mSelectors.add(selector);
            mPredMap.put(selector, bestPred);
            // Removing null is harmless when the new Selector has no parent.
            mLeafes.remove(bestPred); // bestPred is no leaf anymore
        }
    }

    /**
     * @return all Selectors in the hierarchy that have no children (equivalent to the view the leaves of the tree)
     */
    public List<S> getLeafes() {
        synchronized (mPredMap) {
            // A copy, so callers can iterate after the lock is released.
            return new ArrayList<>(mLeafes);
        }
    }

    /**
     * Finds the best/deepest fitting Selector in the template
     */
    public S getDeepestEntry(S selector) {
        if (selector == null) {
            return null;
        }
        if (mSelectors.contains(selector)) {
            return selector;
        }

        S best = null;
        for (S cand : mSelectors) {
            // A candidate wins only if the current best strictly contains it, so the innermost
            // container is kept.
            if (cand.containsOrEquals(selector) && (best == null || best.contains(cand))) {
                best = cand;
            }
        }
        return best;
    }

    /**
     * @param selector the item selection from which the predecessors are searched
     * @return a list of predecessors, excluding the given selector and finishing at the root
     */
    public List<S> getPredecessors(S selector) {
        synchronized (mPredMap) {
            List<S> res = new ArrayList<>();
            S s = getDeepestEntry(selector);
            if (s != null && s != selector) {
                res.add(s);
            }
            // Walks parent links until the null root, so the result ends with the outermost
            // container.
            while (s != null) {
                s = mPredMap.get(s);
                if (s != null) {
                    res.add(s);
                }
            }
            return res;
        }
    }

    /**
     * @param selector the item selection from which the path is searched
     * @return a list of predecessors, including the given selector and finishing at the root
     */
    public List<S> getPathToRoot(S selector) {
        synchronized (mPredMap) {
            List<S> res = new ArrayList<>();
            S s = getDeepestEntry(selector);
            // When the Selector is not stored itself, it is still placed first, followed by its
            // deepest stored container.
            if (s!=null && s!=selector) {
                res.add(selector);
            }
            while (s!=null) {
                res.add(s);
                s = mPredMap.get(s);
            }
            return res;
        }
    }

    /**
     * @return all paths from any leaf node to the root
     */
    public List<List<S>> getAllPathsFromLeafToRoot() {
        synchronized (mPredMap) {
            List<List<S>> res = new ArrayList<>();
            for (S leaf : mLeafes) {
                res.add(getPathToRoot(leaf));
            }
            return res;
        }
    }

    /**
     * @param a a selection
     * @param b another selection, that might contain a
     * @return b contains a, that having in mind, that null contains everything except null
     */
    private boolean isDeeper(S a, S b) {
        if(a == null) {
            return false;
        }
        if(b == null) {
            return true;
        }

        return b.contains(a);
    }
}
