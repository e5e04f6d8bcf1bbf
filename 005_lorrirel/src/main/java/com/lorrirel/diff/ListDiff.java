/*
 * Computes index-based operations that turn a source list into a destination list, matching
 * elements by DiffUtils.key and comparing them with DiffUtils.equalValues. Removes are found first
 * against a simulated copy, moves next on that shrunk copy, then inserts and updates by
 * destination index. Each operation's index is relative to the list as left by all earlier
 * operations, so both applyTo methods replay them in the fixed order remove, move, insert, update,
 * either on a plain list or into a DiffPlayer.
 */
package com.lorrirel.diff;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * ListDiff calculates the differences between two lists.
 *
 * The difference is made up of removal, move, insert and update operations.
 * <ul>
 * <li>Remove : one item which is in the {@code srcList} is not in the {@code destList}.</li>
 * <li>Insert : one item which is not in the {@code srcList} is in the {@code destList}.</li>
 * <li>Move : one item which is in both lists changes its position in the list.</li>
 * <li>Update : one item which is in both the {@code srcList} and the {@code destList}, but is not deep-equal (checked with {@link DiffUtils#equalValues}).</li>
 * </ul>
 *
 * During the move phase, moves are computed on a simulated copy of {@code srcList} with the removes already applied,
 * so the original list is not changed.
 */
public class ListDiff<E>
{
    private final List<Remove> mRemoves;
    private final List<Move> mMoves;
    private final List<Insert<E>> mInserts;
    private final List<Update<E>> mUpdates;

    private ListDiff(List<Remove> removes, List<Move> moves, List<Insert<E>> inserts, List<Update<E>> updates)
    {
        mRemoves = removes;
        mInserts = inserts;
        mMoves = moves;
        mUpdates = updates;
    }

    @SuppressWarnings("unchecked")
    public static <E> ListDiff<E> none()
    {
        // Shares the raw empty lists across all instances, so the getters return lists that reject
        // modification.
        return new ListDiff<>(Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST);
    }

    public static <E> ListDiff<E> diff(List<?> srcList, List<?> destList)
    {
        return diff(srcList, destList, null, null);
    }

    /**
     * Null lists count as empty. Omitted maps are built with DiffUtils.elementMap and must map
     * each element's key to that element, since lookups and update values come from them.
     */
    public static <E> ListDiff<E> diff(List<?> srcList, List<?> destList, Map<Object,?> srcMap, Map<Object,?> destMap)
    {
        int index = 0;
        srcList = srcList != null ? srcList : Collections.emptyList();
        destList = destList != null ? destList : Collections.emptyList();
        srcMap = srcMap != null ? srcMap : DiffUtils.elementMap(srcList);
        destMap = destMap != null ? destMap : DiffUtils.elementMap(destList);

        List<Object> simList = new ArrayList<>(srcList);
        List<Remove> removes = new ArrayList<>();
        index = 0;
        // Each Remove index is taken after earlier removes: for src [A,B,C] and dest [B], A yields
        // Remove(0) leaving [B,C], B advances index to 1, and C yields Remove(1), so removes can
        // be replayed in order.
        for (Object elem : srcList) {
            if (!destMap.containsKey(DiffUtils.key(elem))) {
                removes.add(new Remove(index));
                simList.remove(index);
            } else {
                index++;
            }
        }

        List<Move> moves = new ArrayList<>();
        index = 0;
        // index counts only destination elements that also exist in the source, so it is their
        // target slot in the simulated list; an element found further on is moved there. With
        // removes having left [B,C] and dest [C,B], C at 1 gives Move(1,0) and the list becomes
        // [C,B].
        for (Object destElem : destList) {
            if (srcMap.containsKey(DiffUtils.key(destElem))) {
                int elemSimIndex = findIndex(simList, index, destElem);
                if (elemSimIndex != index) {
                    moves.add(new Move(elemSimIndex, index));
                    Object simElem = simList.remove(elemSimIndex);
                    simList.add(index, simElem);
                }
                index++;
            }
        }

        List<Insert<E>> inserts = new ArrayList<>();
        List<Update<E>> updates = new ArrayList<>();
        index = 0;
        // Here index counts every destination position, so inserts land at their final slot in
        // ascending order and updates use indices of the fully built list; for example, dest
        // [C,X,B] with X absent from the source yields Insert(1,X).
        for (Object destElem : destList) {
            Object srcElem = srcMap.get(DiffUtils.key(destElem));
            if (srcElem != null) {
                if (!DiffUtils.equalValues(srcElem, destElem)) {
                    updates.add(new Update<>(index, DiffUtils.value(srcElem), DiffUtils.value(destElem)));
                }
            } else {
                inserts.add(new Insert<>(index, DiffUtils.value(destElem)));
            }
            index++;
        }

        return new ListDiff<>(removes, moves, inserts, updates);
    }

    /**
     * Starts at startIndex because slots before it already hold the destination order; returns -1
     * when no key at or after it matches.
     */
    private static int findIndex(List<Object> list, int startIndex, Object searchElem)
    {
        Object searchKey = DiffUtils.key(searchElem);
        int size = list.size();
        for (int i = startIndex; i < size; i++) {
            Object itemKey = DiffUtils.key(list.get(i));
            if (itemKey.equals(searchKey)) {
                return i;
            }
        }
        return -1;
    }

    public List<Remove> getRemoves()
    {
        return mRemoves;
    }

    public List<Move> getMoves()
    {
        return mMoves;
    }

    public List<Insert<E>> getInserts()
    {
        return mInserts;
    }

    public List<Update<E>> getUpdates()
    {
        return mUpdates;
    }

    /**
     * Calls the player in the same order that applyTo(List) uses, which the index scheme requires.
     */
    public void applyTo(DiffPlayer<E> player)
    {
        for (Remove op : mRemoves) {
            player.remove(op);
        }
        for (Move op : mMoves) {
            player.move(op);
        }
        for (Insert<E> op : mInserts) {
            player.insert(op);
        }
        for (Update<E> op : mUpdates) {
            player.update(op);
        }
    }

    /**
     * Mutates list in place, which must hold the source's elements in the same order or the
     * indices go stale; updates write only the new value.
     */
    public void applyTo(List<E> list)
    {
        for (Remove op : mRemoves) {
            list.remove(op.getIndex());
        }
        for (Move op : mMoves) {
            E elem = list.remove(op.getFromIndex());
            list.add(op.getToIndex(), elem);
        }
        for (Insert<E> op : mInserts) {
            list.add(op.getIndex(), op.getValue());
        }
        for (Update<E> op : mUpdates) {
            list.set(op.getIndex(), op.getNewValue());
        }
    }

    /**
     * Lists only indices, never values, e.g. { remove=[0,1] move=[(1,0)] insert=[1] }; empty kinds
     * are left out.
     */
    @Override
    public String toString()
    {
        StringBuilder s = new StringBuilder();
        s.append("{");
        if (!mRemoves.isEmpty()) {
            s.append(" remove=[");
            boolean first = true;
            for (Remove op : mRemoves) {
                if (first) {
                    first = false;
                } else {
                    s.append(",");
                }
                s.append(op.getIndex());
            }
            s.append("]");
        }
        if (!mMoves.isEmpty()) {
            s.append(" move=[");
            boolean first = true;
            for (Move op : mMoves) {
                if (first) {
                    first = false;
                } else {
                    s.append(",");
                }
                s.append("(").append(op.getFromIndex()).append(",").append(op.getToIndex()).append(")");
            }
            s.append("]");
        }
        if (!mInserts.isEmpty()) {
            s.append(" insert=[");
            boolean first = true;
            for (Insert op : mInserts) {
                if (first) {
                    first = false;
                } else {
                    s.append(",");
                }
                s.append(op.getIndex());
            }
            s.append("]");
        }
        if (!mUpdates.isEmpty()) {
            s.append(" update=[");
            boolean first = true;
            for (Update op : mUpdates) {
                if (first) {
                    first = false;
                } else {
                    s.append(",");
                }
                s.append(op.getIndex());
            }
            s.append("]");
        }
        s.append(" }");
        return s.toString();
    }
}
