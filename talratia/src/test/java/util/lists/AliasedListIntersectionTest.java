package util.lists;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import quaneria.PseudoComponentFactory;

import util.concurrent.Background;
import util.gui.ComponentFactoryProxy;
import util.name.Named;

/**
 * The variables in both the sample and the population, as the Transformations page lists them,
 * while one of the two lists changes by index.
 */
public class AliasedListIntersectionTest {

	@Test
	public void followsElementsRemovedAndReplacedByIndex() {
		ComponentFactoryProxy.setFactory(new PseudoComponentFactory());
		Named a = () -> "a", b = () -> "b", c = () -> "c", d = () -> "d", e = () -> "e";
		AliasedList<Named> sample = new AliasedList<Named>();
		AliasedList<Named> population = new AliasedList<Named>();
		sample.replace(Arrays.asList(a, b, c), false);
		population.replace(Arrays.asList(b, c, d), false);
		AliasedListIntersection<Named> both = new AliasedListIntersection<Named>(sample, population);
		sample.remove(0);
		// The lists hand their changes on through the same queue.
		Background.invokeAndWait(() -> { });
		List<String> afterRemoval = names(both);
		population.set(0, e);
		Background.invokeAndWait(() -> { });
		assertEquals(Arrays.asList("b", "c"), afterRemoval);
		assertEquals(Arrays.asList("c"), names(both));
	}

	private static List<String> names(List<Named> list) {
		List<String> names = new ArrayList<String>();
		for (Named named : list)
			names.add(named.nameString());
		return names;
	}
}
