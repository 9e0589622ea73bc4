// Stand-in for the app's original cloud code, which can't be had. setBusinessPublic gives the
// Business with objectId params.bizId public read and write, using the master key, so that a
// client can save the TrackingEventObject that points to it.
Parse.Cloud.define('setBusinessPublic', async request => {
  const business = await new Parse.Query('Business').get(request.params.bizId, { useMasterKey: true });
  const acl = new Parse.ACL();
  acl.setPublicReadAccess(true);
  acl.setPublicWriteAccess(true);
  business.setACL(acl);
  await business.save(null, { useMasterKey: true });
  return business.id;
});
