/*
 * An ordered node list with a separately set total cost. getNodes returns the live list, which
 * callers edit in place; the copy constructor duplicates the list but shares its Node objects.
 */
package com.zalsavel.pochi.floornavi;

import com.zalsavel.pochi.floornavi.models.Node;

import java.util.ArrayList;
import java.util.List;

public class Route {

	private List<Node> nodes = new ArrayList<Node>();
	private float totalCost = 0F;
	
	public Route() { }
	
	public Route(Route oldRoute) {
		nodes = new ArrayList<Node>(oldRoute.nodes);
		totalCost = oldRoute.totalCost;
	}
	
	public List<Node> getNodes() {
		return nodes;
	}
	
	public void addNode(int index, Node node) {
		nodes.add(index, node);
	}
	
	public void addNode(Node node) {
		nodes.add(node);
	}
	
	public float getTotalCost() {
		return totalCost;
	}
	
	public void setTotalCost(float totalCost) {
		this.totalCost = totalCost;
	}
	
}
