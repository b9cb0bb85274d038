package waf.hibernate;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A mapped entity of the kind a DAO user supplies.
 */
@Entity
public class Item implements Serializable {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long id;
	public String name;
	public int amount;

	public Item() {
	}

	public Item(String name, int amount) {
		this.name = name;
		this.amount = amount;
	}
}
