/*
 * Sorts an Object array in place with a stable merge sort, ordering elements by Scorer.rank, where
 * a positive result means the first element goes after the second. sort copies the array into Aux,
 * and mergeSort swaps the roles of source and destination at each level. Ranges shorter than 7 use
 * insertion sort, and halves already in order are copied without a merge.
 */
package unnamed;

public class Physics {
    public static void sort(Object[] a) {
        Object[] Aux = new Object[a.length];
        for(int i = 0; i < a.length; i++)
            Aux[i] = a[i];
        mergeSort(Aux, a, 0, a.length, 0);
    }
    private static void mergeSort(Object[] src, Object[] dest,
                                        int low, int high, int off) {
        int length = high - low;
        if (length < 7) {
            for (int i=low; i<high; i++)
                for (int j=i; j>low &&
                        ((Scorer)dest[j-1]).rank(dest[j])>0; j--)
                    swap(dest, j, j-1);
            return;
        }
        int destLow  = low;
        int destHigh = high;
        low  += off;
        high += off;
        int mid = (low + high) >>> 1;
        mergeSort(dest, src, low, mid, -off);
        mergeSort(dest, src, mid, high, -off);
        if (((Scorer)src[mid-1]).rank(src[mid]) <= 0) {
            System.arraycopy(src, low, dest, destLow, length);
            return;
        }
        for(int i = destLow, p = low, q = mid; i < destHigh; i++) {
            // On a tie the element from the left half is taken, which keeps equal elements in
            // their input order.
            if (q >= high || p < mid &&((Scorer)src[p]).rank(src[q])<=0)
                dest[i] = src[p++];
            else
                dest[i] = src[q++];
        }
    }
    private static void swap(Object[] x, int a, int b) {
        Object t = x[a];
        x[a] = x[b];
        x[b] = t;
    }
}
