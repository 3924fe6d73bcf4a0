package zpfr.image.tsp;

import zenderex.Collections;
import zenderex.Strings;

import java.util.HashMap;

import unnamed.StringDecoder2;

public class Permutations {

	
	static public void generate(int[] array, PermutationClient client){
		generate(array, array.length, client);
	}
	
	static public void generate(int[] array, int length, PermutationClient client){
		if(length == 1){
			client.handle(array);
		}
		else{
			int m = length-1;
			for(int i = 0; i < m; i++){
				generate(array, m, client);
				if(length % 2 == 0){
					int temp = array[i];
					array[i] = array[m];
					array[m] = temp;
				}
				else{
					int temp = array[0];
					array[0] = array[m];
					array[m] = temp;
				}
			}
			generate(array, m, client);
		}
	}
	
	static public void test(int n){
		final int[] array = new int[n];
		for(int i = 0; i < n; i++){
			array[i] = i+1;
		}
		Permutations.generate(array, n, new PermutationClient(){
			int n = 1;
			@Override
			public void handle(int[] array) {
				System.err.println((n++)+StringDecoder2.decode("")+Strings.commaSeparate(Collections.arrayList(array)));
			}
		});
	}
	
	static public interface PermutationClient{
		public void handle(int[] array);
	}

	/**
	 * Generates every permutation of the array and, for each one, every variant
	 * in which each value is raised by 0 up to the delta given for that value.
	 * @param array the values to permute
	 * @param allowedSymbols the delta for the value at the same position in array
	 * @param client receives each generated array
	 */
	static public void generate(int[] array, int[] allowedSymbols, PermutationClient client){
		final HashMap<Integer, Integer> deltas = new HashMap<Integer, Integer>();
		
		for(int i = 0; i < array.length; i++){
			deltas.put(array[i], allowedSymbols[i]);
			int n = allowedSymbols[i];
		}
		
		Permutations.generate(array, array.length, new PermutationClient(){
			@Override
			public void handle(int[] array) {
				recurse(array, 0);
			}
	
			public void recurse(int[] array, int index){
				int symbol = array[index];
				int delta = deltas.get(symbol);
				for(int i = 0; i <= delta; i++){
					array[index] = symbol + i;
					if(index < array.length-1){
						recurse(array, index+1);	
					}
					else{
						client.handle(array);
					}
				}
				array[index] = symbol;
			}
		});
		
	}

	static public void test2() {
		int[] array = new int[]{1,3};
		int[] allowedSymbols = new int[]{1,1};
		
		Permutations.generate(array, allowedSymbols, new PermutationClient(){
			int n = 1;
			@Override
			public void handle(int[] array) {
				System.err.println((n++)+StringDecoder2.decode("")+Strings.commaSeparate(Collections.arrayList(array)));
			}
		});
	}
}
