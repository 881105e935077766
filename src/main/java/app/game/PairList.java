package app.game;

import java.util.ArrayList;

/**
 * A list of integer pairs.
 */
public class PairList {

	private final ArrayList<Pair> pairs = new ArrayList<>();

	/** Adds a new pair to the list. */
	public void add(int first, int second) {
		pairs.add(new Pair(first, second));
	}

	/** Swaps the first and second value of every pair in the list. */
	public void swapPairs() {
		for (int i = 0; i < pairs.size(); i++) {
			// Pairs are swapped in place, so a list obtained from getPairs sees the change.
			int temp = pairs.get(i).first;
			pairs.get(i).first = pairs.get(i).second;
			pairs.get(i).second = temp;
		}
	}

	/** @return the live list of pairs */
	public ArrayList<Pair> getPairs() {
		// The stored list itself is returned, so caller changes alter this PairList.
		return pairs;
	}

	public static class Pair {
		/** First value of this pair. */
		public int first;
		/** Second value of this pair. */
		public int second;

		/**
		 * The constructor is private, so pairs are only created through add.
		 */
		private Pair(int first, int second) {
			this.first = first;
			this.second = second;
		}
	}
}
