/*
 * Wraps one fixed value as a filter node. Evaluation always returns that value tagged with a
 * signature built from the node name and the value's hash. Pre-evaluation reports it with a type
 * inferred from its runtime class unless a type is given.
 */
package zpfr.filter;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

import sbzr.Task;

import unnamed.StringDecoder2;

import zpfr.filter.type.Array;
import zpfr.filter.type.Type;

public class Constant extends Filter
{
	protected Value value;
	protected Type type;

	/**
	 * Stays null in this class, so getSHA1 recomputes the hash from the signature on each call.
	 */
	protected String sha1 = null;

	public Constant(Object value)
	{
		this.value = new Value(value);
		type = inferType(value);
	}

	public Constant(Object value, Type type)
	{
		this.value = new Value(value);
		// A null type falls back to inference, as in the one-argument constructor.
		this.type = (type == null) ? inferType(value) : type;
	}

	public Constant(Value value)
	{
		this.value = value;
		type = inferType(value.getValue());
	}

	@Override
	public Value eval(Task task, HashMap<String, Value> arguments, String sha1, EvalContext evalContext)
	{
		return Value.createWithSig(value.getValue(), getSignature(null));
	}

	@Override
	public PreValue preEval(HashMap<String, PreValue> arguments, EvalContext evalContext)
	{
		return new PreValue(value.getValue(), null, type, 0.0);
	}

	@Override
	public String getSignature(HashMap<String, String> argSHA1s)
	{
		return getName() + " " + value.getSHA1();
	}

	public Value getValue()
	{
		return value;
	}

	@Override
	public String out()
	{
		return StringDecoder2.decode("") + value.toString() + "";
	}

	@Override
	public String outJSON()
	{
		return "" + hashCode() + StringDecoder2.decode("") + type.outJSON() + "" + value.toJSON() + "";
	}

	@Override
	public String outShort()
	{
		return value.getValue().toString();
	}

	@Override
	public String getSHA1()
	{
		return (sha1 == null) ? Value.getSHA1(getSignature(null)) : sha1;
	}

	/**
	 * Checks run in order and the first match wins. Double maps to the Float type, a Bitmap type
	 * records the width and height, and anything unmatched, including null, becomes the Object
	 * type.
	 */
	public final Type inferType(Object value)
	{
		if (value instanceof Integer)
			return new zpfr.filter.type.Integer();
		else if (value instanceof Float)
			return new zpfr.filter.type.Float();
		else if (value instanceof Double)
			return new zpfr.filter.type.Float();
		else if (value instanceof Boolean)
			return new zpfr.filter.type.Boolean();
		else if (value instanceof String)
			return new zpfr.filter.type.String();
		else if (value instanceof Enum)
			return new zpfr.filter.type.Enum();
		else if (value instanceof Bitmap)
		{
			Bitmap b = (Bitmap) value;
			return new zpfr.filter.type.Bitmap(b.getWidth(), b.getHeight());
		}
		else if (value instanceof ArrayList<?>)
			return new Array(new zpfr.filter.type.Object());
		else if (value instanceof int[])
			return new Array(new zpfr.filter.type.Integer());
		else if (value instanceof float[])
			return new Array(new zpfr.filter.type.Float());
		else if (value instanceof String[])
			return new Array(new zpfr.filter.type.String());
		else
			return new zpfr.filter.type.Object();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof Constant))
		{
			return false;
		}

		Constant f = (Constant) obj;

		Object v1 = value.getValue();
		Object v2 = f.value.getValue();

		// Only the wrapped values are compared; the stored types play no part.
		return v1.equals(v2);
	}

	@Override
	public Filter copy()
	{
		// The copy shares this Value object and type. The type inferred by the constructor is
		// replaced, so an explicitly given type survives copying.
		Constant copy = new Constant(value);
		copy.type = type;
		return copy;
	}

	@Override
	public String getName()
	{
		return StringDecoder2.decode("");
	}
}
