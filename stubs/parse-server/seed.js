// Sample data for the app's backend (the original data can't be had): the agent this app
// belongs to, another agent with one vendor, an agent with none, three categories, two regions
// and businesses covering the branches the rows have. Run by start.sh on a fresh database.
const fs = require('fs');
const path = require('path');
const Parse = require('parse/node');

Parse.initialize('agentAppId', null, 'agentMasterKey');
Parse.serverURL = 'http://localhost:1337/parse';
const master = { useMasterKey: true };

function file(name) {
  const data = fs.readFileSync(path.join(__dirname, 'seed', name));
  return new Parse.File(name, { base64: data.toString('base64') }).save(master);
}

function save(className, fields, acl) {
  const object = new Parse.Object(className);
  if (acl) object.setACL(acl);
  return object.save(fields, master);
}

async function main() {
  const events = new Parse.Schema('TrackingEventObject');
  events.addString('eventName').addPointer('business', 'Business').addPointer('agent', 'Agent');
  await events.save();

  const alex = await save('Agent', {
    bundleID: 'com.lanbelor.agent.tooke.alex', firstName: 'Alex', lastName: 'Tooke',
    tintColor: '1E90FF', title: 'Realtor', licenseNumber: 'Lic. 0471234',
    officeName: 'Lanbelor Realty', street: '12 Main Street', city: 'Springfield', state: 'IL',
    postalCode: '62701', companyName: 'Lanbelor Realty Group', slogan: 'Home starts here',
    phoneNumber: '217-555-0100', email: 'alex@example.com', website: 'http://example.com/alex',
    location: new Parse.GeoPoint(39.7817, -89.6501),
    avatarPhoto: await file('avatar.png'), backgroundPhoto: await file('background.png'),
  });
  // No tint, a photo whose file is gone, a street without an office name, no contact fields.
  const gone = await file('avatar.png');
  await gone.destroy(master);
  const other = await save('Agent', {
    bundleID: 'com.example.other', firstName: 'Olivia', avatarPhoto: gone, street: '3 Pine Road', slogan: 'Always near',
  });
  await save('Agent', { bundleID: 'com.example.empty', firstName: 'Emma', tintColor: '#336633' });

  const dentists = await save('Category', { name: 'Dentists', icon: await file('red.png') });
  const plumbers = await save('Category', { name: 'Plumbers', icon: await file('blue.png') });
  const movers = await save('Category', { name: 'Movers', icon: await file('green.png') });
  const north = await save('Region', { name: 'North' });
  const south = await save('Region', { name: 'South' });

  // Readable by all, writable by nobody until setBusinessPublic opens it.
  const readOnly = new Parse.ACL();
  readOnly.setPublicReadAccess(true);
  const business = fields => save('Business', fields, readOnly);
  const smiles = await business({
    name: 'Bright Smiles', company: 'Bright Smiles Dental', address: '5 Oak Avenue',
    info: 'Family dentistry', email: 'smiles@example.com', website: 'http://example.com/smiles',
    phoneNumber: '217-555-0111', icon: await file('orange.png'),
  });
  const acme = await business({
    name: 'Acme Dental', company: 'Acme Dental Care', phoneNumber: '217-555-0122',
    useCallTracking: true, trackingNumber: '217-555-0199',
  });
  const pipes = await business({ company: 'Pipe Pros LLC', phoneNumber: '217-555-0133', email: 'pipes@example.com' });
  const quick = await business({ name: 'Quick Fix Plumbing', address: '9 Elm Street' });
  const moveIt = await business({ name: 'Move It', website: 'http://example.com/move' });
  const elsewhere = await business({ name: 'Other Agent Plumbing', phoneNumber: '217-555-0144' });

  const vendor = (agent, biz, category, regions) =>
    save('VendorListObject', Object.assign({ agent, category }, biz && { business: biz }, regions && { regions }));
  await vendor(alex, smiles, dentists, [north]);
  await vendor(alex, acme, dentists, [south]);
  await vendor(alex, pipes, plumbers, []);
  await vendor(alex, quick, plumbers, [north, south]);
  await vendor(alex, moveIt, movers, [south]);
  await vendor(alex, null, movers);
  await save('VendorListObject', { agent: alex, business: quick });
  await vendor(other, elsewhere, plumbers);
  console.log('seeded');
}

main().catch(e => {
  console.error(e);
  process.exit(1);
});
