/*
 * Submits an e0 query for skuType, with an f0 on the same listener, to the manager's billing
 * client through client.g with a 30000 ms limit. If client.b() is false the listener gets v.m, and
 * if client.g returns null it gets client.e(), each with a null list. A non-null future returns
 * without calling the listener here.
 */
package app.billing;

import c.a.a.a.e0;
import c.a.a.a.f0;
import c.a.a.a.j;
import c.a.a.a.v;

import java.util.concurrent.Future;

///<summary>
/// Queries SKU details on the billing client and reports failures to the listener.
///</summary>
public class SkuDetailsQueryTask implements Runnable
{
	public final BillingManager manager;
	public final String skuType;
	public final j listener;

	public SkuDetailsQueryTask(BillingManager manager,String skuType, j skuCallback)
	{
		this.manager = manager;
		this.skuType = skuType;
		this.listener = skuCallback;
	}

	@Override
	public void run()
	{
		c.a.a.a.c_2 billingClient = this.manager.billingClient;
		String skus = this.skuType;
		j listener = this.listener;
		c.a.a.a.d_2 client = (c.a.a.a.d_2)billingClient;
		c.a.a.a.g result;
		if(!client.b())
		{
			result = v.m;
		}
		else
		{
			Future<?> future = client.g(new e0(client, skus, listener), 30000L, new f0(listener));
			if(future != null) { return; }
			result = client.e();
		}
		listener.a(result, null);
	}
}
